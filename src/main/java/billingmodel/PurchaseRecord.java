package billingmodel;

/**
 * A purchase of one product, and whether the billing service has it acknowledged.
 */
public class PurchaseRecord {
    private final String productId;
    private final boolean acknowledged;

    public PurchaseRecord(String productId, boolean acknowledged) {
        this.productId = productId;
        this.acknowledged = acknowledged;
    }

    public String getProductId() {
        return productId;
    }
}

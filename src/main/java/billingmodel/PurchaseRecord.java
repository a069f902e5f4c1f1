/*
 * Fixed product id of a purchase; BillingManager builds a fresh one for each callback.
 */
package billingmodel;

/**
 * A purchase of one product.
 */
public class PurchaseRecord {
    private final String productId;

    public PurchaseRecord(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}

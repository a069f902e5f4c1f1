/*
 * Holds one product id, fixed at construction.
 */
package billingmodel;

/**
 * A product of the store, by its id.
 */
public class ProductRecord {
    private final String productId;

    public ProductRecord(String productId) {
        this.productId = productId;
    }
}

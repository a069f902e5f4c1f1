/*
 * Callbacks through which BillingManager passes on purchases, acknowledgements, consumptions and
 * failed steps. Each purchase callback gets PurchaseRecord objects built from product ids.
 */
package billing;

import billingmodel.BillingError;
import billingmodel.ProductRecord;
import billingmodel.PurchaseRecord;

import java.util.List;

/**
 * Receives what BillingManager hears from the billing service.
 */
public interface BillingListener {
    void onProductsFetched(List<ProductRecord> products);

    void onPurchasedProductsFetched(List<PurchaseRecord> purchases);

    void onProductsPurchased(List<PurchaseRecord> purchases);

    void onPurchaseAcknowledged(PurchaseRecord purchase);

    void onPurchaseConsumed(PurchaseRecord purchase);

    /**
     * Gets the failing manager itself as its first argument, alongside the BillingError built from
     * the step and response code.
     */
    void onBillingError(BillingManager billingManager, BillingError error);
}

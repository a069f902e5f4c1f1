/*
 * Connects to PlayBillingService, launches purchases and turns the service's int response codes
 * into BillingListener callbacks. The chained setters only set flags, so they take effect for any
 * purchase answered after they run. connect must run before subscribe, which otherwise calls
 * launchPurchase on a null service. A purchase's answer arrives in onPurchasesUpdated, which first
 * reports all purchases, then acknowledges and consumes each one as the flags allow, checking
 * every service code through succeeded. The listener must be set before any answer arrives, since
 * it is called without a null check.
 */
package billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import billingmodel.BillingError;
import billingmodel.PurchaseRecord;
import billingstate.SubscriptionSupport;
import playbilling.PlayBillingService;
import playbilling.PlayBillingService.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's connector to the store's billing service: it connects, tells whether subscriptions are
 * supported, runs a purchase and hands what the service answers on to its BillingListener,
 * acknowledging and consuming purchases when asked to. The licence key is kept as given.
 */
public class BillingManager {

    private final String licenceKey;
    /**
     * Product ids that auto-consume skips; the default is empty, so autoConsume then consumes
     * every purchase.
     */
    private List<String> subscriptionIds = new ArrayList<>();
    private boolean acknowledge;
    private boolean consume;
    private boolean logging;
    private BillingListener listener;
    private PlayBillingService service;

    public BillingManager(Context context, String licenceKey) {
        this.licenceKey = licenceKey;
    }

    public BillingManager setSubscriptionIds(List<String> subscriptionIds) {
        this.subscriptionIds = subscriptionIds;
        return this;
    }

    public BillingManager autoAcknowledge() {
        acknowledge = true;
        return this;
    }

    public BillingManager autoConsume() {
        consume = true;
        return this;
    }

    public BillingManager enableLogging() {
        logging = true;
        return this;
    }

    public BillingManager connect() {
        service = new PlayBillingService();
        log("Connected to the billing service");
        return this;
    }

    public void setBillingEventListener(BillingListener listener) {
        this.listener = listener;
    }

    public SubscriptionSupport getSubscriptionSupport() {
        // service stays null until connect runs, so this gives DISCONNECTED instead of calling on
        // null.
        if (service == null) {
            return SubscriptionSupport.DISCONNECTED;
        }
        return service.isSubscriptionSupported() ? SubscriptionSupport.SUPPORTED : SubscriptionSupport.NOT_SUPPORTED;
    }

    public void subscribe(Activity activity, String productId) {
        log("Purchase of " + productId);
        service.launchPurchase(productId, this::onPurchasesUpdated);
    }

    private void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any nonzero code ends here, including the stub's default 1: there is no purchase
        // callback, only onBillingError.
        if (!succeeded("purchase", responseCode)) {
            return;
        }
        List<PurchaseRecord> records = new ArrayList<>();
        for (Purchase purchase : purchases) {
            records.add(new PurchaseRecord(purchase.productId));
        }
        listener.onProductsPurchased(records);
        for (Purchase purchase : purchases) {
            // The short-circuit order calls service.acknowledge only when autoAcknowledge is on
            // and the purchase is not yet acknowledged; a failed acknowledgement is reported, but
            // the consume step still runs.
            if (acknowledge && !purchase.acknowledged && succeeded("acknowledge", service.acknowledge(purchase))) {
                log("Acknowledged " + purchase.productId);
                listener.onPurchaseAcknowledged(new PurchaseRecord(purchase.productId));
            }
            // Product ids listed in subscriptionIds are never consumed.
            if (consume && !subscriptionIds.contains(purchase.productId)
                    && succeeded("consume", service.consume(purchase))) {
                log("Consumed " + purchase.productId);
                listener.onPurchaseConsumed(new PurchaseRecord(purchase.productId));
            }
        }
    }

    /**
     * Hands a step the service did not answer with response code 0 on to onBillingError.
     */
    private boolean succeeded(String step, int responseCode) {
        // Example: a consume answered with 8 logs and reports BillingError("consume", 8, "consume
        // failed with response code 8") and returns false.
        if (responseCode == 0) {
            return true;
        }
        String message = step + " failed with response code " + responseCode;
        log(message);
        listener.onBillingError(this, new BillingError(step, responseCode, message));
        return false;
    }

    private void log(String message) {
        // Writes to Logcat under the tag BillingManager, and only after enableLogging.
        if (logging) {
            Log.d("BillingManager", message);
        }
    }
}

/*
 * Answers every purchase at once and, by default, as cancelled (code 1) with no purchase, unlike
 * Google Play, where the user's choices in its purchase screen decide the answer.
 */
package playbilling;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for Google Play's billing service, which can't run here. Connecting succeeds,
 * subscriptions are supported, and a purchase answers unpaid: response code 1 (user cancelled)
 * with no purchase. Only a test's own call to answerNextPurchase or setSubscriptionsSupported
 * makes it answer otherwise. Purchases it made can be acknowledged and consumed.
 */
public class PlayBillingService {

    public static class Purchase {
        public final String productId;
        public boolean acknowledged;

        Purchase(String productId) {
            this.productId = productId;
        }
    }

    public interface PurchaseListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    private static final int USER_CANCELED = 1;
    private static final int ITEM_NOT_OWNED = 8;
    private static int nextResponseCode = USER_CANCELED;
    private static boolean subscriptionsSupported = true;
    private static final List<Purchase> made = new ArrayList<>();

    /** For tests: the next purchase answers this code; 0 makes it a paid purchase of the asked product. */
    public static void answerNextPurchase(int responseCode) {
        nextResponseCode = responseCode;
    }

    /** For tests. */
    public static void setSubscriptionsSupported(boolean supported) {
        subscriptionsSupported = supported;
    }

    public boolean isSubscriptionSupported() {
        return subscriptionsSupported;
    }

    public void launchPurchase(String productId, PurchaseListener listener) {
        int responseCode = nextResponseCode;
        nextResponseCode = USER_CANCELED;
        List<Purchase> purchases = new ArrayList<>();
        if (responseCode == 0) {
            purchases.add(new Purchase(productId));
            made.addAll(purchases);
        }
        listener.onPurchasesUpdated(responseCode, purchases);
    }

    public int acknowledge(Purchase purchase) {
        if (!made.contains(purchase)) {
            return ITEM_NOT_OWNED;
        }
        purchase.acknowledged = true;
        return 0;
    }

    public int consume(Purchase purchase) {
        return made.remove(purchase) ? 0 : ITEM_NOT_OWNED;
    }
}

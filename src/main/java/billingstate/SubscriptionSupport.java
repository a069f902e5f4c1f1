/*
 * DISCONNECTED is returned before connect has created the service.
 */
package billingstate;

/**
 * Whether the billing service supports subscriptions, as BillingManager.getSubscriptionSupport answers.
 */
public enum SubscriptionSupport {
    SUPPORTED, NOT_SUPPORTED, DISCONNECTED
}

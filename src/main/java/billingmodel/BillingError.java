/*
 * Fixed record of a failed step. BillingManager.succeeded sets errorType to the step's name
 * ("purchase", "acknowledge" or "consume"), with the nonzero response code and the logged message.
 */
package billingmodel;

/**
 * A failed step of BillingManager: the step, the billing service's response code and a message.
 */
public class BillingError {
    private final String errorType;
    private final int responseCode;
    private final String message;

    public BillingError(String errorType, int responseCode, String message) {
        this.errorType = errorType;
        this.responseCode = responseCode;
        this.message = message;
    }

    public String getErrorType() {
        return errorType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}

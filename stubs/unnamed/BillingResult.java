// Stand-in for Play in-app billing's result: the store can't be had here and is not rebuilt.
package unnamed;

/**
 * A response code (0 is success) with its message.
 */
public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return this.response == BillingHelper.RESPONSE_OK;
    }

    public boolean isFailure() {
        return !this.isSuccess();
    }

    @Override
    public String toString() {
        return this.message + " (response " + this.response + ")";
    }
}

// Stand-in for Play in-app billing's helper: the store can't be had here and is not rebuilt.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A store that answers unpaid unless a test grants a purchase with {@link #setGrantedPurchase}.
 * Listeners are called at once.
 */
public class BillingHelper {
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private static Purchase grantedPurchase;

    public BillingHelper(Context context, String publicKey) {
    }

    /**
     * The store then holds this purchase as owned and sells it; null resets.
     */
    public static void setGrantedPurchase(Purchase purchase) {
        BillingHelper.grantedPurchase = purchase;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful"));
    }

    /**
     * Never throws here, though the real helper throws AsyncInProgressException while another
     * async operation runs.
     */
    public void queryInventoryAsync(OnQueryInventoryFinishedListener listener) throws AsyncInProgressException {
        listener.onQueryInventoryFinished(new BillingResult(RESPONSE_OK, "Inventory refreshed"),
                new Inventory(BillingHelper.grantedPurchase));
    }

    /**
     * Succeeds with the granted purchase of this sku (with its own payload), else fails with none.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) {
        // No store screen opens, whereas the real helper starts the store's activity and reports
        // through handleActivityResult.
        Purchase purchase = new Inventory(BillingHelper.grantedPurchase).getPurchase(sku);
        if (purchase != null) {
            listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Purchase successful"), purchase);
        } else {
            listener.onPurchaseFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE,
                    "Billing unavailable: no store here"), null);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnQueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class AsyncInProgressException extends Exception {
    }
}

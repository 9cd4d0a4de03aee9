/*
 * Reads the purchase flag from the app's private preferences and checks for a connected network.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * What decides whether ads show.
 */
public class AppUtils {

    /**
     * True once the app's one purchase (sticker unlock) is saved.
     */
    public static boolean isAdFree(Context context) {
        // The preferences file is named after the package, and the result is false until the flag
        // has been stored.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("key sticker purchase", false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }
}

/*
 * A static flag, guarded by the class lock, makes every call after the first return without
 * touching MobileAds.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

/**
 * Initializes the ads SDK once per process.
 */
public class AppInitializer {
    private static boolean initialized;

    public static synchronized void init(Context context) {
        if (!initialized) {
            MobileAds.initialize(context);
            initialized = true;
        }
    }
}

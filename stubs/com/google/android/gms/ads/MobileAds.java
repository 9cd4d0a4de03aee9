// Stand-in for the ads SDK's entry point (no registry here serves the SDK; ads are not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Nothing to set up: no ads are served here.
 */
public class MobileAds {

    /**
     * Sets nothing up, unlike the SDK.
     */
    public static void initialize(Context context) {
    }
}

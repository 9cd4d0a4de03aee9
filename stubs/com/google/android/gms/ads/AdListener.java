// Stand-in for the ads SDK's listener (no registry here serves the SDK; ads are not rebuilt).
package com.google.android.gms.ads;

/**
 * Ad events; override the ones wanted.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}

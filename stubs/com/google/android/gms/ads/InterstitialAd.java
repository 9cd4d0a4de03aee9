// Stand-in for the ads SDK's interstitial (no registry here serves the SDK; ads are not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An empty interstitial: load and show post "loaded" and "closed" to the main thread's listener, or
 * load posts "failed" with the code that a test set by {@link #setLoadError}.
 */
public class InterstitialAd {
    private static Integer loadError;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener = new AdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * From now on loads fail with this error code; null lets them load again.
     */
    public static void setLoadError(Integer errorCode) {
        InterstitialAd.loadError = errorCode;
    }

    /**
     * Ignored here, whereas the SDK keeps the ad unit id and throws on loadAd if none was set.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public void loadAd(AdRequest request) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                if (InterstitialAd.loadError != null) {
                    InterstitialAd.this.adListener.onAdFailedToLoad(InterstitialAd.loadError);
                    return;
                }
                InterstitialAd.this.loaded = true;
                InterstitialAd.this.adListener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void show() {
        // Posts only onAdClosed, whether or not an ad loaded, where the SDK would first show a
        // full-screen ad.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                InterstitialAd.this.adListener.onAdClosed();
            }
        });
    }
}

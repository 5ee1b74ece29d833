/*
 * Adapts Google Mobile Ads SDK callbacks to this package's own listener interfaces. Each factory
 * method wraps a caller-supplied listener in an anonymous SDK callback that forwards every event
 * unchanged. SDK error objects are flattened into an int code plus a message string. The only
 * state is the captured listener, so each returned object serves one listener for its whole life.
 */
package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class Ad {

    /**
     * Returns the constant true on every call, with no condition or state behind it.
     */
    public static boolean getSupportExtraPackage() {
        return true;
    }

    /**
     * Each SDK callback forwards one-to-one to listener, which must be non-null because no
     * callback checks it.
     */
    public static com.google.android.gms.ads.AdListener createAdListener(final AdListener listener) {
        return new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Only the code and message of loadAdError are passed on; any other detail in the
                // SDK error is dropped here.
                listener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdImpression() {
                listener.onAdImpression();
            }
        };
    }

    /**
     * On success, the loaded InterstitialAd itself reaches callback. On failure, LoadAdError is
     * reduced to code and message. As with createAdListener, callback must be non-null because
     * neither branch checks it.
     */
    public static InterstitialAdLoadCallback createAdCallback(final AdCallback callback) {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                callback.onAdLoaded(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                callback.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
            }
        };
    }

    /**
     * Each of the four presentation events maps to the like-named method, and AdError is split
     * into code and message the same way as load errors.
     */
    public static FullScreenContentCallback createFullScreenContentCallback(final AdFullScreenContentCallback callback) {
        return new FullScreenContentCallback() {

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                callback.onAdFailedToShowFullScreenContent(adError.getCode(), adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                callback.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdImpression() {
                callback.onAdImpression();
            }
        };
    }
}

package com.socdm.d.adgeneration.extra.gad;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Bridges Google Mobile Ads callbacks to this package's own interfaces, so implementers receive
 * plain ints and strings instead of SDK error objects.
 */
public class Ad {

    /**
     * Always returns true.
     */
    public static boolean getSupportExtraPackage() {
        return true;
    }

    /**
     * Each SDK callback forwards one-to-one to _adsListener, which must be non-null because no
     * callback checks it.
     */
    public static com.google.android.gms.ads.AdListener createAdListener(final com.socdm.d.adgeneration.extra.gad.AdListener _adsListener) {
        return new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                _adsListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Only the code and message reach the listener; any other LoadAdError details are
                // dropped.
                _adsListener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
            }

            @Override
            public void onAdClicked() {
                _adsListener.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                _adsListener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                _adsListener.onAdLoaded();
            }

            @Override
            public void onAdImpression() {
                _adsListener.onAdImpression();
            }
        };
    }

    /**
     * On success the InterstitialAd itself is handed over; on failure only the code and message
     * are.
     */
    public static InterstitialAdLoadCallback createAdCallback(final com.socdm.d.adgeneration.extra.gad.AdCallback _adsListener) {
        return new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                _adsListener.onAdLoaded(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                _adsListener.onAdFailedToLoad(loadAdError.getCode(), loadAdError.getMessage());
            }
        };
    }

    /**
     * Show-time events for a full-screen ad; a show failure is flattened to code and message, like
     * a load failure.
     */
    public static FullScreenContentCallback createFullScreenContentCallback(final com.socdm.d.adgeneration.extra.gad.AdFullScreenContentCallback _adsListener) {
        return new FullScreenContentCallback() {

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                _adsListener.onAdFailedToShowFullScreenContent(adError.getCode(), adError.getMessage());
            }

            @Override
            public void onAdShowedFullScreenContent() {
                _adsListener.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                _adsListener.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdImpression() {
                _adsListener.onAdImpression();
            }
        };
    }
}

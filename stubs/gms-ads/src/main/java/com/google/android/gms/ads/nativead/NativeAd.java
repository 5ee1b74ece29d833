/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: a loaded native ad, as AdLoader hands it over.
 */
package com.google.android.gms.ads.nativead;

import androidx.annotation.NonNull;

public class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(@NonNull NativeAd nativeAd);
    }
}

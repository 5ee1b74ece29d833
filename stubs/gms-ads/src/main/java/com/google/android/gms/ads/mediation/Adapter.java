/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: the base of a mediation adapter, which the SDK
 * creates by class name. One that does not load banners fails every banner request.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VersionInfo;

import java.util.List;

public abstract class Adapter {

    @NonNull
    public abstract VersionInfo getSDKVersionInfo();

    @NonNull
    public abstract VersionInfo getVersionInfo();

    public abstract void initialize(@NonNull Context context,
                                    @NonNull InitializationCompleteCallback initializationCompleteCallback,
                                    @NonNull List<MediationConfiguration> mediationConfigurations);

    public void loadBannerAd(@NonNull MediationBannerAdConfiguration mediationBannerAdConfiguration,
                             @NonNull MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> callback) {
        callback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST,
                getClass().getName() + " does not load banner ads.", "com.google.android.gms.ads"));
    }
}

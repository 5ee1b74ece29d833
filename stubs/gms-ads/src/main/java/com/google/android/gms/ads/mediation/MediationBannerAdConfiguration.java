/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: what the SDK hands an adapter for a banner
 * request: the context, the server parameters, the size and whether it is a test request.
 */
package com.google.android.gms.ads.mediation;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdSize;

public class MediationBannerAdConfiguration {

    private final Context context;
    private final Bundle serverParameters;
    private final AdSize adSize;
    private final boolean testRequest;

    public MediationBannerAdConfiguration(@NonNull Context context, @NonNull Bundle serverParameters,
                                          @NonNull AdSize adSize, boolean testRequest) {
        this.context = context;
        this.serverParameters = serverParameters;
        this.adSize = adSize;
        this.testRequest = testRequest;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public Bundle getServerParameters() {
        return serverParameters;
    }

    @NonNull
    public AdSize getAdSize() {
        return adSize;
    }

    public boolean isTestRequest() {
        return testRequest;
    }
}

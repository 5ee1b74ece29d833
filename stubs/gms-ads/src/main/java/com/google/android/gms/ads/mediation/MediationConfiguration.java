/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: the server parameters of one configured ad unit,
 * handed to an adapter when it initializes.
 */
package com.google.android.gms.ads.mediation;

import android.os.Bundle;

import androidx.annotation.NonNull;

public class MediationConfiguration {

    private final Bundle serverParameters;

    public MediationConfiguration(@NonNull Bundle serverParameters) {
        this.serverParameters = serverParameters;
    }

    @NonNull
    public Bundle getServerParameters() {
        return serverParameters;
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK (an ad service that can't be had here), written from its
 * callers in this project: a banner loaded by an adapter.
 */
package com.google.android.gms.ads.mediation;

import android.view.View;

import androidx.annotation.NonNull;

public interface MediationBannerAd {
    @NonNull
    View getView();
}

/*
 * Connects Google Mobile Ads mediation to the ADG SDK. Version queries and initialization go to
 * the shared ADGCustomAdapter instance, which parses version strings and reports initialization
 * success at once. Each banner request builds a new BannerAdLoader, which checks the request,
 * loads the ad and reports the result to the SDK itself.
 */
package com.socdm.d.adgeneration;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.VersionInfo;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.socdm.d.adgeneration.admobcustomevent.ADGCustomAdapter;
import com.socdm.d.adgeneration.admobcustomevent.BannerAdLoader;

import java.util.List;

/**
 * @exclude
 *
 * AdMob Mediation adapter that forwards to {@link com.socdm.d.adgeneration.admobcustomevent.ADGCustomAdapter}
 * and loads banner ads with {@link BannerAdLoader}.
 */
public class ADGAdMobMediation extends Adapter {

    /**
     * Holds the loader of the latest banner request only, because each loadBannerAd call replaces
     * it.
     */
    @Nullable
    private BannerAdLoader bannerAdLoader;

    @NonNull
    @Override
    public VersionInfo getSDKVersionInfo() {
        // All adapter instances report the same versions, since they read the one static instance.
        // A string with fewer than three dot-separated parts gives 0.0.0 instead.
        return ADGCustomAdapter.getInstance().getSDKVersionInfo();
    }

    @NonNull
    @Override
    public VersionInfo getVersionInfo() {
        return ADGCustomAdapter.getInstance().getVersionInfo();
    }

    @Override
    public void initialize(
            @NonNull final Context context,
            @NonNull final InitializationCompleteCallback initializationCompleteCallback,
            @NonNull final List<MediationConfiguration> mediationConfigurations) {
        ADGCustomAdapter.getInstance().initialize(
                context, initializationCompleteCallback, mediationConfigurations);
    }

    @Override
    public void loadBannerAd(
            @NonNull final MediationBannerAdConfiguration mediationBannerAdConfiguration,
            @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        // Nothing is returned or checked here, because loadAd reports every failure through
        // mediationAdLoadCallback itself.
        bannerAdLoader = new BannerAdLoader(mediationBannerAdConfiguration, mediationAdLoadCallback);
        bannerAdLoader.loadAd();
    }
}

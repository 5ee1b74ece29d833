/*
 * Serves one banner request. It fails at once while activities are paused or when the location ID
 * is missing. Otherwise it builds an ADG view at the requested size, starts it and registers
 * itself with BannerAdLifecycleManager. It then turns ADGListener events into Google mediation
 * callbacks. On success it hands itself to the SDK and keeps the returned callback for impression
 * and click reports. No-fill errors end the request, while any other ADG error restarts loading on
 * the same view.
 */
package com.socdm.d.adgeneration.admobcustomevent;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

/**
 * @exclude
 */
public final class BannerAdLoader
        extends ADGListener
        implements MediationBannerAd, BannerAdLifecycleManager.BannerAd {

    @NonNull
    private final MediationBannerAdConfiguration adConfiguration;
    @NonNull
    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> adLoadCallback;

    /**
     * Stays null when loadAd returns early, so getView and pause both allow for null.
     */
    @Nullable
    private ADG adg;
    /**
     * Set only in onReceiveAd. While it is null, clicks are not reported.
     */
    @Nullable
    private MediationBannerAdCallback bannerAdCallback;

    public BannerAdLoader(
            @NonNull final MediationBannerAdConfiguration adConfiguration,
            @NonNull final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> adLoadCallback) {
        this.adConfiguration = adConfiguration;
        this.adLoadCallback = adLoadCallback;
    }

    public void loadAd() {
        Logger.LOGGER.debug("Load ADG banner ad.");

        // The check comes first, so no view is created and nothing is tracked while paused.
        if (BannerAdLifecycleManager.paused.get()) {
            AdError adError = new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "ADGCustomAdapterError: ADG banner ad is already paused.", "com.google.ads.mediation.adgeneration");
            Logger.LOGGER.error(adError.toString());
            adLoadCallback.onFailure(adError);
            return;
        }

        // The location ID is read from the server parameter named "parameter". A null or empty
        // value fails as an invalid request.
        final String locationId = adConfiguration.getServerParameters().getString("parameter");
        if (TextUtils.isEmpty(locationId)) {
            AdError adError = new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "ADGCustomAdapterError: ADG banner ad's locationId is null or empty.", "com.google.ads.mediation.adgeneration");
            Logger.LOGGER.error(adError.toString());
            adLoadCallback.onFailure(adError);
            return;
        }

        adg = new ADG(adConfiguration.getContext());
        adg.setLocationId(locationId);
        // The FREE frame takes the exact requested size, for example a 320 by 50 request gives a
        // 320 by 50 frame.
        adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(adConfiguration.getAdSize().getWidth(), adConfiguration.getAdSize().getHeight()));
        adg.setAdListener(this);
        if (adConfiguration.isTestRequest()) {
            adg.setTestModeEnabled(true);
        }
        // Starting ad loading
        adg.start();
        // Registration comes after start. A second load with the same location ID replaces the
        // earlier loader in the map, so a later pause stops only the newer one.
        BannerAdLifecycleManager.monitorADGBannerAdLifecycle(adConfiguration.getContext());
        synchronized (BannerAdLifecycleManager.class) {
            BannerAdLifecycleManager.bannerAds.put(locationId, this);
            Logger.LOGGER.debug("Added ADG banner ad. " + BannerAdLifecycleManager.bannerAds.keySet());
        }
    }

    // -----------------------------------------------------------------------------------------
    // region: MediationBannerAd

    @NonNull
    @Override
    public View getView() {
        // Before a load, an empty View is returned to keep the non-null return contract.
        if (adg != null) {
            return adg;
        } else {
            Logger.LOGGER.error("ADG banner ad is not loaded.");
            return new View(adConfiguration.getContext());
        }
    }

    // endregion
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // region: ADGListener

    @Override
    public void onReceiveAd() {
        Logger.LOGGER.debug("Received ADG banner ad.");
        // The impression is reported as soon as the ad is received, right after onSuccess gives
        // the callback.
        bannerAdCallback = adLoadCallback.onSuccess(this);
        bannerAdCallback.reportAdImpression();
    }

    @Override
    public void onReceiveAd(final Object nativeAd) {
        // The class name is left empty when nativeAd is null.
        final String errorMessage = "ADG native ad (" + (nativeAd != null ? nativeAd.getClass().getSimpleName() : "") + ") is not supported.";
        Logger.LOGGER.error(errorMessage);

        AdError adError = new AdError(AdRequest.ERROR_CODE_INTERNAL_ERROR, "ADGCustomAdapterError: " + errorMessage, "com.google.ads.mediation.adgeneration");
        adLoadCallback.onFailure(adError);
    }

    @Override
    public void onFailedToReceiveAd(@NonNull final ADGConsts.ADGErrorCode errorCode) {
        final String errorMessage = "Failed to received ADG banner ad: ADGErrorCode = " + errorCode;
        Logger.LOGGER.error(errorMessage);

        // Only the four listed codes fail the request with no fill. Any other code restarts the
        // same view and leaves adLoadCallback waiting.
        switch (errorCode) {
            default:
                if (adg != null) {
                    // Restart ad loading
                    adg.start();
                }
                break;

            case NO_AD:
            case NEED_CONNECTION:
            case RECEIVED_FILLER:
            case EXCEED_LIMIT:
                AdError adError = new AdError(AdRequest.ERROR_CODE_NO_FILL, "ADGCustomAdapterError: " + errorMessage, "com.google.ads.mediation.adgeneration");
                adLoadCallback.onFailure(adError);
                break;
        }
    }

    @Override
    public void onClickAd() {
        Logger.LOGGER.debug("Clicked ADG banner ad.");
        // A click that comes before success is dropped, because no callback exists yet.
        if (bannerAdCallback != null) {
            bannerAdCallback.reportAdClicked();
            bannerAdCallback.onAdLeftApplication();
        }
    }

    // endregion
    // -----------------------------------------------------------------------------------------

    // -----------------------------------------------------------------------------------------
    // region: BannerAdLifecycleManager.BannerAd

    @Override
    public void pause() {
        // Called by BannerAdLifecycleManager when an activity pauses, for loaders that reached the
        // map.
        if (adg != null) {
            adg.stop();
        }
    }

    // endregion
    // -----------------------------------------------------------------------------------------
}

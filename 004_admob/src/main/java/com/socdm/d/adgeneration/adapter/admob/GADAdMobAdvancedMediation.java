/*
 * Shows Google Mobile Ads native ads through the ADG native mediation child interface. loadProcess
 * checks the API level, unit id and context, initializes the SDK and builds an AdLoader wired to
 * the two inner listener classes, but sends no request. startProcess sends the request, so
 * loadProcess must run first. Loaded ads, failures and clicks reach the inherited listener through
 * the inner classes. finishProcess drops the loader, after which startProcess reports failure
 * until loadProcess runs again.
 */
package com.socdm.d.adgeneration.adapter.admob;

import android.annotation.SuppressLint;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.utils.LogUtils;

public class GADAdMobAdvancedMediation extends ADGNativeInterfaceChild {

    /**
     * Set by loadProcess and cleared by finishProcess; while null, startProcess reports a failure
     * instead of requesting.
     */
    public AdLoader adLoader;

    @SuppressLint("ObsoleteSdkInt")
    public boolean checkOSVersion() {
        // API level 24 (Android N) is the same threshold that loadProcess enforces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public boolean loadProcess() {

        // Returning here comes before any SDK call, so the caller sees a failed load and the SDK
        // is not initialized.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LogUtils.d("loadProcess failed: " + "AdMob SDK requires API level 24 or higher.");
            return false;
        }

        String adId;
        // Boolean.TRUE.equals treats a null enableTestMode as off. In test mode the fixed unit
        // replaces this.adUnitId for this load only.
        if (Boolean.TRUE.equals(this.enableTestMode)) {
            adId = "ca-app-pub-3940256099942544/2247696110";
        } else {
            adId = this.adUnitId;
        }

        // In test mode adId is a fixed non-empty string, so only the configured adUnitId can fail
        // this check.
        if (adId == null || adId.isEmpty()) {
            LogUtils.d("loadProcess failed: " + "adId is empty.");
            return false;
        }

        if (this.context == null) {
            LogUtils.d("loadProcess failed: " + "context is null.");
            return false;
        }

        // Runs on every load and applies the child-directed settings before the loader is built.
        GADAdMobInitializer.initialize(this.context);

        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this.context, adId);
        // forNativeAd delivers the loaded ad, while withAdListener receives failures and clicks.
        adLoaderBuilder.forNativeAd(new OnNativeAdLoadedListener())
                .withAdListener(new AdMobListener());
        adLoader = adLoaderBuilder.build();

        return true;
    }

    @Override
    public void stopProcess() {
    }

    @Override
    public void startProcess() {
        // Calling onFailedToReceiveAd gives the caller the same callback as a failed request, not
        // a silent return.
        if (adLoader == null) {
            LogUtils.d("adLoader is null. Call loadProcess() first.");
            if (listener != null) {
                listener.onFailedToReceiveAd();
            }
            return;
        }
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // A null or empty contentUrl sends the request without one.
        if (contentUrl != null && !contentUrl.isEmpty()) {
            adRequestBuilder.setContentUrl(this.contentUrl);
            LogUtils.d("Set contentUrl to " + this.contentUrl);
        }
        adLoader.loadAd(adRequestBuilder.build());
    }

    @Override
    public void finishProcess() {
        adLoader = null;
    }

    /**
     * Only the failure and the two kinds of click reach the parent listener; the other events are
     * only logged, because a delivered ad is reported by OnNativeAdLoadedListener.
     */
    public class AdMobListener extends AdListener {

        public final GADAdMobAdvancedMediation advancedMediation;

        public AdMobListener() {
            // Keeps the outer instance so that each callback reads its listener at event time,
            // including a listener set after loadProcess.
            this.advancedMediation = GADAdMobAdvancedMediation.this;
        }

        @Override
        public void onAdClosed() {
            LogUtils.d("onAdClosed called.");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            LogUtils.d("onAdFailedToLoad called. errorCode: " + loadAdError.getCode() + ", message: "
                    + loadAdError.getMessage());
            if (this.advancedMediation.listener != null) {
                this.advancedMediation.listener.onFailedToReceiveAd();
            }
        }

        @Override
        public void onAdClicked() {
            LogUtils.d("onAdClicked called.");
            if (this.advancedMediation.listener != null) {
                this.advancedMediation.listener.onClickAd();
            }
        }

        @Override
        public void onAdLoaded() {
            LogUtils.d("onAdLoaded called.");
        }

        @Override
        public void onAdImpression() {
            LogUtils.d("onAdImpression called.");
        }

        @Override
        public void onAdOpened() {
            LogUtils.d("onAdOpened called.");
        }

        @Override
        public void onAdSwipeGestureClicked() {
            LogUtils.d("onAdSwipeGestureClicked called.");
            // A swipe gesture click is reported as an ordinary click.
            if (this.advancedMediation.listener != null) {
                this.advancedMediation.listener.onClickAd();
            }
        }
    }

    public class OnNativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {

        public final GADAdMobAdvancedMediation advancedMediation;

        public OnNativeAdLoadedListener() {
            this.advancedMediation = GADAdMobAdvancedMediation.this;
        }

        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
            LogUtils.d("onNativeAdLoaded called.");
            if (this.advancedMediation.listener != null) {
                // Passes the NativeAd object itself, unlike the banner adapter's no-argument
                // onReceiveAd.
                this.advancedMediation.listener.onReceiveAd(nativeAd);
            }
        }
    }
}

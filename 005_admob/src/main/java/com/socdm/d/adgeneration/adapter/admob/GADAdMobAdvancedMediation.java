/*
 * Loads native ads through the Google Mobile Ads AdLoader and passes the results to the mediation
 * listener inherited from ADGNativeInterfaceChild. loadProcess checks the ad unit id and context,
 * initializes the SDK and builds the loader. startProcess then sends the request, so loadProcess
 * must succeed first. A loaded NativeAd reaches the listener through OnNativeAdLoadedListener,
 * while failures and clicks come through AdMobListener. finishProcess drops the loader, and after
 * that startProcess reports failure until loadProcess runs again.
 */
package com.socdm.d.adgeneration.adapter.admob;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChildListener;
import com.socdm.d.adgeneration.utils.LogUtils;

public class GADAdMobAdvancedMediation extends ADGNativeInterfaceChild {

    /**
     * AdLoader
     * Nativeを読み込むために使用する
     */
    public AdLoader adLoader;

    @Override
    public boolean checkOSVersion() {
        // Reports support only on API level 23 (M) or higher.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public boolean loadProcess() {
        // Test mode swaps in a fixed ad unit id as a local variable and leaves the adId field
        // unchanged.
        String adId = Boolean.TRUE.equals(enableTestMode) ? "ca-app-pub-3940256099942544/2247696110" : this.adId;
        if (adId == null || adId.isEmpty()) {
            LogUtils.d("loadProcess failed: adId is empty.");
            // Returning false here builds no loader, so if none exists from an earlier call,
            // startProcess reports onFailedToReceiveAd.
            return false;
        }
        if (ct == null) {
            LogUtils.d("loadProcess failed: context is null.");
            return false;
        }

        // Runs before the loader is built, so the SDK and any child-directed setting are in place
        // for the request.
        GADAdMobInitializer.initialize(ct);

        // 広告読み込み用のadLoaderを作成
        adLoader = new AdLoader.Builder(ct, adId)
                .forNativeAd(new OnNativeAdLoadedListener()) // nativeを読み込んだ際のリスナ
                .withAdListener(new AdMobListener()) // 読み込み時に呼び出されるリスナを設定
                .build();
        return true;
    }

    @Override
    public void startProcess() {
        if (adLoader == null) {
            LogUtils.d("adLoader is null. Call loadProcess() first.");
            if (listener != null) {
                listener.onFailedToReceiveAd();
            }
            return;
        }
        AdRequest.Builder builder = new AdRequest.Builder();
        // A null or empty contentUrl is skipped rather than set on the request.
        if (contentUrl != null && !contentUrl.isEmpty()) {
            builder.setContentUrl(contentUrl);
            LogUtils.d("Set contentUrl to " + contentUrl);
        }
        // 広告の読み込み
        adLoader.loadAd(builder.build());
    }

    @Override
    public void stopProcess() {
    }

    @Override
    public void finishProcess() {
        adLoader = null;
    }

    public class AdMobListener extends AdListener {

        @Override
        public void onAdLoaded() {
            // Only logged, because the ad itself is delivered through OnNativeAdLoadedListener.
            LogUtils.d("onAdLoaded called.");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            LogUtils.d("onAdFailedToLoad called. errorCode: " + loadAdError.getCode() + ", message: " + loadAdError.getMessage());
            if (listener != null) {
                listener.onFailedToReceiveAd();
            }
        }

        @Override
        public void onAdOpened() {
            LogUtils.d("onAdOpened called.");
        }

        @Override
        public void onAdClicked() {
            LogUtils.d("onAdClicked called.");
            if (listener != null) {
                listener.onClickAd();
            }
        }

        @Override
        public void onAdClosed() {
            LogUtils.d("onAdClosed called.");
        }

        @Override
        public void onAdSwipeGestureClicked() {
            LogUtils.d("onAdSwipeGestureClicked called.");
            // Swipe-gesture clicks are reported to the listener in the same way as ordinary
            // clicks.
            if (listener != null) {
                listener.onClickAd();
            }
        }

        @Override
        public void onAdImpression() {
            LogUtils.d("onAdImpression called.");
        }
    }

    public class OnNativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {

        /**
         * advanceが読み込めた際に呼び出されるメソッド
         * @param nativeAd 読み込まれたnativeAd
         */
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
            LogUtils.d("onNativeAdLoaded called.");
            if (listener == null) {
                return;
            }
            listener.onReceiveAd(nativeAd);
        }
    }
}

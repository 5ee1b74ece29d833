/*
 * Shows a Google Mobile Ads banner inside the mediation layout and forwards its load, failure and
 * click events to the mediation listener. loadProcess picks a standard size from the frame through
 * getAdSize, creates the AdView, adds it to the layout and requests an ad at once, so startProcess
 * and stopProcess have nothing to do. finishProcess takes the view out of the field under a lock
 * and destroys it on the main thread.
 */
package com.socdm.d.adgeneration.adapter.admob;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChildListener;
import com.socdm.d.adgeneration.utils.DisplayUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

public class GADAdMobMediation extends ADGNativeInterfaceChild {

    public enum AdMobAdSizes {
        SMART_BANNER(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT),
        BANNER(320, 50),
        LARGE_BANNER(320, 100),
        IAB_MRECT(300, 250),
        IAB_BANNER(468, 60),
        IAB_LEADERBOARD(728, 90);

        public final int width;
        public final int height;

        AdMobAdSizes(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * GADAdView
     * Bannerを読み込むために使用する
     */
    public volatile AdView adView;

    @Override
    public boolean loadProcess() {
        if (this.enableTestMode) {
            // Test mode overwrites the adId field itself, so the fixed id stays in place for any
            // later read.
            this.adId = "ca-app-pub-3940256099942544/6300978111";
        }
        GADAdMobInitializer.initialize(ct);
        AdMobAdSizes size = this.getAdSize();
        // For SMART_BANNER this passes the SDK's FULL_WIDTH and AUTO_HEIGHT constants instead of
        // fixed dimensions.
        AdSize adMobAdSize = new AdSize(size.width, size.height);
        adView = new AdView(ct);
        adView.setAdListener(new AdMobListener());
        adView.setAdUnitId(adId);
        adView.setAdSize(adMobAdSize);
        // The view is attached to the layout before the request is made.
        layout.addView(adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        if (contentUrl != null && !contentUrl.isEmpty()) {
            builder.setContentUrl(contentUrl);
            LogUtils.d("Set contentUrl to " + contentUrl);
        }
        adView.loadAd(builder.build());
        return true;
    }

    @Override
    public void startProcess() {
        // DO NOTHING, banner will start when it is loaded.
    }

    @Override
    public void stopProcess() {
        // DO NOTHING, banner will be stopped only when it is destroyed.
    }

    @Override
    public void finishProcess() {
        final AdView view;
        // Because the field is set to null inside the lock, a second or concurrent call returns
        // early.
        synchronized (this) {
            if (adView == null) {
                return;
            }
            view = adView;
            adView = null;
        }
        // AdView.destroy always runs on the main thread, either called directly or posted to a
        // main-looper Handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            view.destroy();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.destroy();
                }
            });
        }
    }

    @Override
    public boolean checkOSVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public class AdMobListener extends AdListener {

        @Override
        public void onAdLoaded() {
            LogUtils.d("onAdLoaded called.");
            listener.onReceiveAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            LogUtils.d("onAdFailedToLoad called. errorCode: " + loadAdError.getCode() + ", message: " + loadAdError.getMessage());
            listener.onFailedToReceiveAd();
        }

        @Override
        public void onAdOpened() {
            LogUtils.d("onAdOpened called.");
            super.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            LogUtils.d("onAdClicked called.");
            listener.onClickAd();
        }

        @Override
        public void onAdClosed() {
            LogUtils.d("onAdClosed called.");
        }

        @Override
        public void onAdSwipeGestureClicked() {
            LogUtils.d("onAdSwipeGestureClicked called.");
            super.onAdSwipeGestureClicked();
        }

        @Override
        public void onAdImpression() {
            LogUtils.d("onAdImpression called.");
            super.onAdImpression();
        }
    }

    /**
     * Picks the largest standard size the frame can hold, checking from the widest down with one
     * unit of slack on each side, after converting width and height through DisplayUtils.getDip.
     * expandFrame overrides every check. Example: 728x90 and 727x89 both give IAB_LEADERBOARD. A
     * 468x250 frame gives IAB_BANNER, because that check comes before IAB_MRECT. A 300x200 frame
     * fails MRECT on height (249) and LARGE_BANNER on width (319), so it falls back to BANNER.
     */
    public final AdMobAdSizes getAdSize() {
        int adWidth = DisplayUtils.getDip(ct.getResources(), width);
        int adHeight = DisplayUtils.getDip(ct.getResources(), height);

        if (expandFrame) {
            return AdMobAdSizes.SMART_BANNER;
        } else if (adWidth >= AdMobAdSizes.IAB_LEADERBOARD.width - 1 && adHeight >= AdMobAdSizes.IAB_LEADERBOARD.height - 1) {
            return AdMobAdSizes.IAB_LEADERBOARD;
        } else if (adWidth >= AdMobAdSizes.IAB_BANNER.width - 1 && adHeight >= AdMobAdSizes.IAB_BANNER.height - 1) {
            return AdMobAdSizes.IAB_BANNER;
        } else if (adWidth >= AdMobAdSizes.IAB_MRECT.width - 1 && adHeight >= AdMobAdSizes.IAB_MRECT.height - 1) {
            return AdMobAdSizes.IAB_MRECT;
        } else if (adWidth >= AdMobAdSizes.LARGE_BANNER.width - 1 && adHeight >= AdMobAdSizes.LARGE_BANNER.height - 1) {
            return AdMobAdSizes.LARGE_BANNER;
        } else {
            return AdMobAdSizes.BANNER;
        }
    }

}

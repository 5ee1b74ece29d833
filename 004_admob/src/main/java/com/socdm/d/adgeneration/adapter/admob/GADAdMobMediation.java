/*
 * Shows a Google Mobile Ads banner inside the ADG mediation layout. loadProcess does all the work
 * in one call: it checks the API level, switches to a test unit if asked, initializes the SDK,
 * picks a size with getAdSize, creates an AdView, adds it to the layout and sends the request.
 * startProcess and stopProcess do nothing. AdMobListener reports load, failure and click to the
 * inherited listener. finishProcess takes the view under a lock and destroys it on the main
 * thread.
 */
package com.socdm.d.adgeneration.adapter.admob;

import android.annotation.SuppressLint;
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
import com.socdm.d.adgeneration.utils.DisplayUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

public class GADAdMobMediation extends ADGNativeInterfaceChild {

    /**
     * volatile, together with the synchronized swap in finishProcess, lets only one caller obtain
     * the view to destroy; it is null before loading and after finishing.
     */
    public volatile AdView adView;
    public enum AdMobAdSizes {

        /**
         * SMART_BANNER stores the SDK's FULL_WIDTH and AUTO_HEIGHT constants, while the other
         * entries are fixed sizes passed straight to new AdSize.
         */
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

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public boolean checkOSVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    public boolean loadProcess() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LogUtils.d("loadProcess failed: " + "AdMob SDK requires API level 24 or higher.");
            return false;
        }

        // This overwrites this.adUnitId itself, so the configured unit id is not restored for later
        // loads of this instance.
        if (this.enableTestMode) {
            this.adUnitId = "ca-app-pub-3940256099942544/6300978111";
        }

        // The layout must be non-null, because the new view is added to it below.
        GADAdMobInitializer.initialize(context);

        AdMobAdSizes customSize = getAdSize();
        AdSize adSize = new AdSize(customSize.width, customSize.height);

        this.adView = new AdView(context);
        adView.setAdListener(new AdMobListener());
        adView.setAdUnitId(this.adUnitId);
        adView.setAdSize(adSize);
        // The view is added to the layout before the request, so the ad renders into a view that
        // is already attached.
        this.layout.addView(adView);

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (contentUrl != null && !contentUrl.isEmpty()) {
            requestBuilder.setContentUrl(this.contentUrl);
            LogUtils.d("Set contentUrl to " + this.contentUrl);
        }
        AdRequest adRequest = requestBuilder.build();

        // The request is sent here, not in startProcess, and its result arrives only through
        // AdMobListener.
        this.adView.loadAd(adRequest);

        return true;
    }

    @Override
    public void stopProcess() {
    }

    @Override
    public void startProcess() {
    }

    @Override
    public void finishProcess() {
        AdView viewToDestroy;
        // Reading and clearing under the lock means that when two finishProcess calls race, the
        // second sees null and returns.
        synchronized(this) {
            if(adView == null) {
                return;
            }
            viewToDestroy = adView;
            adView = null;
        }
        // The task holds the local viewToDestroy, so an AdView made by a later loadProcess is not
        // affected.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                viewToDestroy.destroy();
            }
        };
        // Destroy runs on the main looper: directly if already on it, otherwise posted, so
        // finishProcess may be called from any thread.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            viewToDestroy.destroy();
        }else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public final AdMobAdSizes getAdSize() {
        // context must be non-null even when expandFrame is set, because the conversion runs before
        // that check.
        int widthInDip = DisplayUtils.getDip(this.context.getResources(), this.width);
        int heightInDip = DisplayUtils.getDip(this.context.getResources(), this.height);

        if (this.expandFrame) {
            return AdMobAdSizes.SMART_BANNER;
        }
        // The checks run from largest to smallest, and each threshold is one below the size's own
        // dimensions. A 320x250 frame fails 727 and 467, then meets 299/249 and gets IAB_MRECT
        // before LARGE_BANNER is tried, while 320x100 fails the height 249 and gets LARGE_BANNER.
        if (widthInDip >= 727 && heightInDip >= 89) {
            return AdMobAdSizes.IAB_LEADERBOARD;
        }
        if (widthInDip >= 467 && heightInDip >= 59) {
            return AdMobAdSizes.IAB_BANNER;
        }
        if (widthInDip >= 299 && heightInDip >= 249) {
            return AdMobAdSizes.IAB_MRECT;
        }
        if (widthInDip >= 319 && heightInDip >= 99) {
            return AdMobAdSizes.LARGE_BANNER;
        }
        // This is the fallback for anything smaller, including zero or 300x50, even though 300 is
        // narrower than the banner's 320.
        return AdMobAdSizes.BANNER;
    }

    /**
     * Load, failure and click are forwarded without a null check, so the outer listener must be
     * set before the SDK fires these events.
     */
    public class AdMobListener extends AdListener {

        public final GADAdMobMediation mediation;

        public AdMobListener() {
            this.mediation = GADAdMobMediation.this;
        }

        @Override
        public void onAdClosed() {
            LogUtils.d("onAdClosed called.");
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            LogUtils.d("onAdFailedToLoad called. errorCode: " + loadAdError.getCode() + ", message: "
                    + loadAdError.getMessage());
            this.mediation.listener.onFailedToReceiveAd();
        }

        @Override
        public void onAdClicked() {
            LogUtils.d("onAdClicked called.");
            mediation.listener.onClickAd();
        }

        @Override
        public void onAdLoaded() {
            LogUtils.d("onAdLoaded called.");
            // No ad object is passed, because the ad is already shown in the AdView inside the
            // layout.
            this.mediation.listener.onReceiveAd();
        }

        @Override
        public void onAdImpression() {
            LogUtils.d("onAdImpression called.");
            // These events are only logged and then handed to AdListener's own implementation.
            super.onAdImpression();
        }

        @Override
        public void onAdOpened() {
            LogUtils.d("onAdOpened called.");
            super.onAdOpened();
        }

        @Override
        public void onAdSwipeGestureClicked() {
            LogUtils.d("onAdSwipeGestureClicked called.");
            super.onAdSwipeGestureClicked();
        }
    }
}

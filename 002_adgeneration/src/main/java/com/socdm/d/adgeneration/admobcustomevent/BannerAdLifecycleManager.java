/*
 * Tracks started banner loaders by location ID and stops them all when any activity in the app
 * pauses. monitorADGBannerAdLifecycle registers one application-wide lifecycle callback the first
 * time it gets an Activity context; later calls and non-Activity contexts do nothing. On pause,
 * every tracked banner is stopped, the map is emptied and the paused flag is set. On resume only
 * the flag is cleared, and no banner is restarted.
 */
package com.socdm.d.adgeneration.admobcustomevent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

final class BannerAdLifecycleManager {
    private BannerAdLifecycleManager() {}

    /**
     * Starts false, so loads made before any lifecycle event go ahead. While it is true,
     * BannerAdLoader.loadAd fails each request.
     */
    public static final AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Stays null until the first Activity context arrives; once it is set, no second callback is
     * ever registered.
     */
    @Nullable
    public static Application.ActivityLifecycleCallbacks applicationCallbacks;

    public interface BannerAd {
        void pause();
    }

    // Banner ads keyed by location ID
    public static final Map<String, BannerAd> bannerAds =
            Collections.synchronizedMap(
                    new WeakHashMap<String, BannerAd>());

    /**
     * Synchronized on the class, so two first calls at once cannot both register. BannerAdLoader
     * takes the same lock when it adds to bannerAds.
     */
    public static synchronized void monitorADGBannerAdLifecycle(@NonNull final Context context) {
        // Only an Activity gives access to the Application here, so monitoring waits for a load
        // made with an Activity context.
        if (context instanceof Activity) {
            if (applicationCallbacks == null) {
                applicationCallbacks = new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {}

                    @Override
                    public void onActivityStarted(@NonNull final Activity activity) {}

                    @Override
                    public void onActivityResumed(@NonNull final Activity activity) {
                        Logger.LOGGER.debug("Resume ADG banner ad(s). " + bannerAds.keySet());
                        paused.set(false);
                    }

                    @Override
                    public void onActivityPaused(@NonNull final Activity activity) {
                        Logger.LOGGER.debug("Pause ADG banner ad(s). " + bannerAds.keySet());
                        for (final BannerAd bannerAd : bannerAds.values()) {
                            bannerAd.pause();
                        }
                        // Clearing after stopping means a later pause will not stop these banners
                        // again. Only new loads add entries back.
                        bannerAds.clear();
                        paused.set(true);
                    }

                    @Override
                    public void onActivityStopped(@NonNull final Activity activity) {}

                    @Override
                    public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) {}

                    @Override
                    public void onActivityDestroyed(@NonNull final Activity activity) {}
                };
                ((Activity) context).getApplication()
                        .registerActivityLifecycleCallbacks(applicationCallbacks);

                Logger.LOGGER.debug("Monitoring the lifecycle of multiple Activities for ADG banner ad(s)");
            }
        }
    }
}

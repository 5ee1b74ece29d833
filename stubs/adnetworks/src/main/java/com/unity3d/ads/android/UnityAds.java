/*
 * Stand-in for the Unity Ads SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. Plain: init fetches at once and reports it on the main looper;
 * show plays the zone's video in one go (shown, started, completed with the zone as reward item,
 * hidden); hide ends a video being shown.
 */
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.ads.android.properties.UnityAdsProperties;

import java.lang.ref.WeakReference;
import java.util.Map;

public class UnityAds {
    public static final String UNITY_ADS_OPTION_VIDEO_USES_DEVICE_ORIENTATION = "useDeviceOrientationForVideo";

    private static IUnityAdsListener listener;
    private static boolean testMode;
    private static boolean fetched;
    private static boolean showing;
    private static String zone;

    public static void setTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void init(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        UnityAdsProperties.BASE_ACTIVITY = new WeakReference<Activity>(activity);
        UnityAdsProperties.CURRENT_ACTIVITY = new WeakReference<Activity>(activity);
        UnityAdsProperties.APPLICATION_CONTEXT = activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fetched = true;
                if (listener != null) listener.onFetchCompleted();
            }
        });
    }

    public static void setListener(IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
    }

    public static boolean canShow() {
        return fetched && !showing;
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    public static boolean show(Map options) {
        if (!canShow()) return false;
        showing = true;
        final String itemKey = zone;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!showing || listener == null) return;
                listener.onShow();
                listener.onVideoStarted();
                listener.onVideoCompleted(itemKey, false);
                hide();
            }
        });
        return true;
    }

    public static void hide() {
        if (!showing) return;
        showing = false;
        if (listener != null) listener.onHide();
    }
}

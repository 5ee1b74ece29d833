/*
 * Stand-in for the AdColony SDK (an ad service that can't be had here), written from its caller in
 * this project: the reward adapter. Plain: configure makes each zone
 * active at once and reports it on the main looper; cancelVideo ends an ad being shown.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdColony {
    private static final Map<String, String> zoneStatus = new LinkedHashMap<String, String>();
    private static final List<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    private static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    private static Activity activity;
    private static boolean paused;
    static AdColonyV4VCAd showing;

    /**
     * This stub ignores clientOptions and appId, and no zone can fail, while the real AdColony SDK
     * uses the app id to fetch ads for the zones from its servers.
     */
    public static void configure(Activity configActivity, String clientOptions, String appId, final String... zoneIds) {
        activity = configActivity;
        for (String zoneId : zoneIds) {
            if (!zoneStatus.containsKey(zoneId)) zoneStatus.put(zoneId, "loading");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String zoneId : zoneIds) {
                    if ("active".equals(zoneStatus.get(zoneId))) continue;
                    zoneStatus.put(zoneId, "active");
                    for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners)) {
                        listener.onAdColonyAdAvailabilityChange(true, zoneId);
                    }
                }
            }
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static String statusForZone(String zoneId) {
        String status = zoneStatus.get(zoneId);
        return status != null ? status : "invalid";
    }

    public static void cancelVideo() {
        if (showing != null) showing.finish();
    }

    public static void pause() {
        paused = true;
    }

    public static void resume(Activity resumeActivity) {
        activity = resumeActivity;
        paused = false;
    }

    static String firstZone() {
        return zoneStatus.isEmpty() ? null : zoneStatus.keySet().iterator().next();
    }

    static void reward(AdColonyV4VCReward reward) {
        for (AdColonyV4VCListener listener : new ArrayList<AdColonyV4VCListener>(v4vcListeners)) {
            listener.onAdColonyV4VCReward(reward);
        }
    }
}

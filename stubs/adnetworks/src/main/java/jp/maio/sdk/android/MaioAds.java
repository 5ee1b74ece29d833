/*
 * Stand-in for the maio SDK (an ad service that can't be had here), written from its caller in
 * this project: the library's maio wrapper. Plain: init readies every zone at once
 * and reports it on the main looper; show plays the zone's video to its end in one go (opened,
 * finished unskipped, closed), or reports a failure when the zone can't show.
 */
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MaioAds {
    /** Length of each video, in seconds. */
    public static final int VIDEO_DURATION = 15;

    private static MaioAdsListener listener;
    private static boolean testMode;
    private static boolean initialized;
    private static String showingZone;

    public static void setAdTestMode(boolean enabled) {
        testMode = enabled;
    }

    public static void init(Activity activity, String mediaId, MaioAdsListener maioListener) {
        listener = maioListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (listener != null) listener.onInitialized();
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return initialized && showingZone == null;
    }

    public static void show(final String zoneId) {
        final boolean can = canShow(zoneId);
        if (can) showingZone = zoneId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!can) {
                    listener.onFailed(zoneId);
                    return;
                }
                listener.onOpenAd(zoneId);
                listener.onFinishedAd(VIDEO_DURATION, false, VIDEO_DURATION, zoneId);
                showingZone = null;
                listener.onClosedAd(zoneId);
            }
        });
    }
}

/*
 * Stand-in for the Vpon ad SDK (an ad service that can't be had here), written from its callers in
 * this project: the banner view. It is a plain view of
 * its size; loading reports on the main looper, a success when a banner id is given, a failure
 * without one.
 */
package com.vpadn.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class VpadnBanner extends FrameLayout {

    private final String bannerId;
    private final String platform;
    private VpadnAdListener listener;
    private boolean destroyed = false;

    public VpadnBanner(Activity activity, String bannerId, VpadnAdSize adSize, String platform) {
        super(activity);
        this.bannerId = bannerId;
        this.platform = platform;
        if (adSize != null) {
            float density = activity.getResources().getDisplayMetrics().density;
            setLayoutParams(new LayoutParams(Math.round(adSize.width * density), Math.round(adSize.height * density)));
        }
    }

    public void setAdListener(VpadnAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(VpadnAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (bannerId == null || bannerId.isEmpty()) {
                    listener.onVpadnFailedToReceiveAd(VpadnBanner.this, "no banner id");
                } else {
                    listener.onVpadnReceiveAd(VpadnBanner.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

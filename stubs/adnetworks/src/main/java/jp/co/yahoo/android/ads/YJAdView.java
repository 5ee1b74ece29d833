/*
 * Stand-in for the Yahoo ad SDK (an ad service that can't be had here), written from its caller in
 * this project: the banner view for an ad spot. It is a
 * plain view; loading reports on the main looper, a success when a spot id is given, a failure
 * without one.
 */
package jp.co.yahoo.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class YJAdView extends FrameLayout {

    private final String spotId;
    private YJAdRequestListener listener;
    private boolean destroyed = false;

    public YJAdView(Context context, String spotId) {
        super(context);
        this.spotId = spotId;
    }

    public void setYJAdRequestListener(YJAdRequestListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) return;
                if (spotId == null || spotId.isEmpty()) {
                    listener.onFailed(YJAdView.this, "no spot id");
                } else {
                    listener.onLoaded(YJAdView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}

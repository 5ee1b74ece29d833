/*
 * Shows a full-screen ad over an activity, using one ADG it owns as the loader. preload() sizes
 * that ADG to the screen less the margins and starts it; the Relay listener sets loaded when an ad
 * arrives. show() either starts an interstitial child of the last answer, or stops the ADG and
 * adds an overlay holding it, a close button and a logo to the activity. dismiss() removes the
 * overlay and reports the close. Each load allows at most one show.
 */
package com.socdm.d.adgeneration.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.ADGConsts.ADGMiddleware;
import com.socdm.d.adgeneration.interstitial.templates.layout.LogoLayout;
import com.socdm.d.adgeneration.interstitial.templates.parts.Logo;
import com.socdm.d.adgeneration.interstitial.templates.partsfactory.LogoFactory;
import com.socdm.d.adgeneration.utils.DisplayUtils;

/**
 * A full-screen ad over the activity. preload() loads it through an ADG, show() puts it on a
 * background with a close button and the logo, and dismiss() or the close button takes it away.
 * An interstitial or reward child named by the ad server is started by show().
 */
public class ADGInterstitial {

    /** Background colours by background type; other types get the first. */
    private static final int[] BACKGROUND_COLORS = {
            Color.argb(0xb0, 0, 0, 0), Color.BLACK, Color.WHITE };
    /** Close button colours by close button type, normal then pressed; other types get the first. */
    private static final int[][] CLOSE_BUTTON_COLORS = {
            { Color.DKGRAY, Color.GRAY }, { Color.WHITE, Color.LTGRAY } };
    /**
     * How long after show() touches on the overlay are blocked when preventAccidentalClick is on.
     */
    private static final long ACCIDENTAL_CLICK_MILLIS = 1000;

    private final Context context;
    private final ADG adg;
    private ADGInterstitialListener listener;
    private int backgroundType = 0;
    private int closeButtonType = 0;
    private int span = 0;
    private boolean isPercentage = false;
    private boolean preventAccidentalClick = false;
    /**
     * Set by Relay on an ad, cleared by preload() and show(), so one load is shown at most once.
     */
    private boolean loaded = false;
    /**
     * The overlay on screen, or null; dismiss() uses it to tell whether anything is shown.
     */
    private FrameLayout overlay;

    public ADGInterstitial(Context context) {
        this.context = context;
        this.adg = new ADG(context);
        // A relay with no app listener, so loaded is set even before setAdListener.
        adg.setAdListener(new Relay());
    }

    public void setMiddleware(ADGMiddleware middleware) {
        adg.setMiddleware(middleware);
    }

    public void setLocationId(String locationId) {
        adg.setLocationId(locationId);
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public void setCloseButtonType(int closeButtonType) {
        this.closeButtonType = closeButtonType;
    }

    /**
     * The margin around the ad: dp, or a percentage of the screen when isPercentage.
     */
    public void setSpan(int span, boolean isPercentage) {
        this.span = span;
        this.isPercentage = isPercentage;
    }

    /**
     * Ignores touches on the ad for a moment after it shows.
     */
    public void setPreventAccidentalClick(boolean preventAccidentalClick) {
        this.preventAccidentalClick = preventAccidentalClick;
    }

    /**
     * The ADG's failure limit is the listener's.
     */
    public void setAdListener(ADGInterstitialListener listener) {
        this.listener = listener;
        Relay relay = new Relay();
        // With a null listener no failure limit is set on the relay.
        if (listener != null) relay.setFailedLimit(listener.getFailedLimit());
        // Replaces the relay the constructor gave the ADG.
        adg.setAdListener(relay);
    }

    public void preload() {
        // Cleared first so show() returns false until this load answers.
        loaded = false;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int marginX = margin(metrics.widthPixels);
        int marginY = margin(metrics.heightPixels);
        // The frame is the screen less a margin on each side, converted back to dp: e.g. a 1080 px
        // wide screen at span 10 percent has 108 px margins and an 864 px frame width, which
        // getDip turns into dp. The size is stored on the shared FREE constant.
        adg.setAdFrameSize(ADG.AdFrameSize.FREE.setSize(
                DisplayUtils.getDip(context.getResources(), metrics.widthPixels - 2 * marginX),
                DisplayUtils.getDip(context.getResources(), metrics.heightPixels - 2 * marginY)));
        adg.start();
    }

    /**
     * False when no ad is loaded.
     */
    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        // A child named by the last answer shows itself; no overlay is built then.
        if (adg.startInterstitialMediation()) return true;
        // Stops the refresh so the ad is not replaced while on screen.
        adg.stop();

        final long shownAt = SystemClock.uptimeMillis();
        // Returning true from onInterceptTouchEvent keeps touches from the ad and the close button
        // during the first second.
        overlay = new FrameLayout(context) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent event) {
                return preventAccidentalClick
                        && SystemClock.uptimeMillis() - shownAt < ACCIDENTAL_CLICK_MILLIS;
            }
        };
        // pick sends an out-of-range type to the first colour.
        overlay.setBackgroundColor(BACKGROUND_COLORS[pick(backgroundType, BACKGROUND_COLORS.length)]);
        // Clickable so touches on the background do not reach the activity below.
        overlay.setClickable(true);

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The same margins as preload(), so the ADG fills the frame it was sized for.
        adParams.setMargins(margin(metrics.widthPixels), margin(metrics.heightPixels),
                margin(metrics.widthPixels), margin(metrics.heightPixels));
        overlay.addView(adg, adParams);

        Button close = new Button(context);
        close.setText("Close");
        int[] colors = CLOSE_BUTTON_COLORS[pick(closeButtonType, CLOSE_BUTTON_COLORS.length)];
        StateListDrawable states = new StateListDrawable();
        // The pressed state is added before the empty state set, which matches any state, so the
        // pressed colour is chosen when pressed.
        states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(colors[1]));
        states.addState(new int[]{}, new ColorDrawable(colors[0]));
        close.setBackground(states);
        // Black text on a white button, white text otherwise.
        close.setTextColor(colors[0] == Color.WHITE ? Color.BLACK : Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        overlay.addView(close, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.RIGHT));

        LogoFactory logoFactory = new LogoFactory(context);
        logoFactory.setDesignType(0);
        Logo logo = logoFactory.get();
        LogoLayout logoLayout = new LogoLayout(context);
        logoLayout.addView(logo.get());
        // The overlay then goes onto the activity's content, so context must be an Activity or the
        // cast throws.
        overlay.addView(logoLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));

        ((Activity) context).addContentView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return true;
    }

    /**
     * Takes the shown interstitial away and reports the close.
     */
    public void dismiss() {
        // Does nothing when nothing is shown, e.g. on a second call.
        if (overlay == null) return;
        ((ViewGroup) overlay.getParent()).removeView(overlay);
        // The ADG leaves the overlay so it can be added to a new one on the next show().
        overlay.removeView(adg);
        overlay = null;
        if (listener != null) {
            // The ADG is not restarted here, so preload() is needed for the next ad.
            listener.onCloseInterstitial();
        }
    }

    /**
     * A percentage of the screen's pixels, e.g. span 5 on 1920 px gives 96 px; otherwise span is
     * dp converted by density.
     */
    private int margin(int screenPixels) {
        return isPercentage ? screenPixels * span / 100
                : DisplayUtils.getPixels(context.getResources(), span);
    }

    /**
     * Maps an out-of-range type, negative included, to 0.
     */
    private static int pick(int type, int count) {
        return (type >= 0 && type < count) ? type : 0;
    }

    /**
     * Passes the ADG's events on to the app's listener.
     */
    private class Relay extends ADGInterstitialListener {
        @Override
        public void onReceiveAd() {
            // Only this event sets loaded; the others are passed on as they are.
            loaded = true;
            if (listener != null) listener.onReceiveAd();
        }

        @Override
        public void onFailedToReceiveAd(ADGErrorCode code) {
            if (listener != null) listener.onFailedToReceiveAd(code);
        }

        @Override
        public void onFailedToReceiveAd() {
            if (listener != null) listener.onFailedToReceiveAd();
        }

        @Override
        public void onNeedConnection() {
            if (listener != null) listener.onNeedConnection();
        }

        @Override
        public void onReceiveFiller() {
            if (listener != null) listener.onReceiveFiller();
        }

        @Override
        public void onClickAd() {
            if (listener != null) listener.onClickAd();
        }

        @Override
        public void onCompleteRewardAd() {
            if (listener != null) listener.onCompleteRewardAd();
        }

        @Override
        public void onCloseInterstitial() {
            // Reached from the ADG's ChildListener, which calls the ADG's raw listener, this
            // relay.
            if (listener != null) listener.onCloseInterstitial();
        }
    }
}

/*
 * Drives the Titanium module from JavaScript run in a Rhino runtime, as app code would. setUp
 * loads the module and defines create, which makes a view and adds a listener for each of seven
 * event types; each listener pushes the event's type onto a script-side events array. Java helpers
 * then run script, read that array back as one comma-joined string, find the ADG in the activity's
 * view tree, cut the network, or make a click by asking the banner WebView's client to handle a
 * link. Each test gets a fresh activity and local AdServer and re-initialises Rhino with that
 * activity.
 */
package com.socdm.d.adgeneration.plugin.ti.adgni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.ADG;

import org.appcelerator.kroll.runtime.rhino.RhinoRuntime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

/** From JavaScript, through the module's Rhino prototypes, to the banner and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class AdgniScriptTest {

    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() {
        server = AdServer.start(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        RhinoRuntime.init(activity);
        // events is a global in the script, so every view created in a test pushes into the same
        // array, and events() sees all of them in arrival order.
        js("var adgni = require('com.socdm.d.adgeneration.plugin.ti.adgni.AdgniModule');"
                + "var events = [];"
                + "function create(properties) {"
                + "  var view = adgni.createView(properties);"
                + "  ['ADGReceiveAd', 'ADGFailedToReceiveAd', 'ADGNeedConnection', 'ADGOpenUrl', 'ADGBrowserShow',"
                + "   'ADGVideoShow', 'ADGInterstitialClose'].forEach(function (type) {"
                + "    view.addEventListener(type, function (e) { events.push(e.type); });"
                + "  });"
                + "  return view;"
                + "}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object js(String source) {
        return RhinoRuntime.evaluate(source, "app.js");
    }

    private String events() {
        // Joined with commas, so two events read as ADGReceiveAd,ADGInterstitialClose and can be
        // compared as one string.
        return String.valueOf(js("events.join()"));
    }

    private boolean waitFor(String event) {
        // contains matches part of the joined string, so the wait ends as soon as the event has
        // arrived once, whatever else is in the list.
        return Loopers.runUntil(() -> events().contains(event), 15000);
    }

    /**
     * Depth-first search that returns the first view of the given type, the start view included,
     * or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private ADG shownAdg() {
        return find(activity.findViewById(android.R.id.content), ADG.class);
    }

    /**
     * Without an active network, the ADG reports ADGNeedConnection, as the tests that call this
     * show.
     */
    private void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private void clickInBanner(String url) {
        WebView web = find(shownAdg(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        // Idling the main looper lets the click's follow-up work and the dispatch to the script
        // finish before the caller reads events.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void creatingTheViewStartsTheBannerInTheScriptsFrame() {
        // A scale of 2 doubles the 300 by 250 frame, so the ad's WebView is expected at 600 by
        // 500.
        js("var view = create({aosLocationId: '10001', adType: 'FREE', width: 300, height: 250, scale: 2});");
        assertTrue(waitFor("ADGReceiveAd"));
        // The request log must hold a request to the ad-serving path carrying id=10001, which ties
        // aosLocationId to the request actually sent.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("d.adserver.example/adsv/v1") && r.contains("id=10001")));
        ViewGroup.LayoutParams frame = find(shownAdg(), WebView.class).getLayoutParams();
        assertEquals(600, frame.width);
        assertEquals(500, frame.height);
    }

    @Test
    public void hideADGAndShowADGSetTheBannersVisibility() {
        // Visibility is read straight after the script returns with no looper pumping, so hideADG
        // and showADG take effect at once.
        js("var view = create({aosLocationId: '10001'}); view.hideADG();");
        assertEquals(View.INVISIBLE, shownAdg().getVisibility());
        js("view.showADG();");
        assertEquals(View.VISIBLE, shownAdg().getVisibility());
    }

    @Test
    public void pauseADGStopsTheRefresh() {
        js("var view = create({aosLocationId: '10001'});");
        assertTrue(waitFor("ADGReceiveAd"));
        js("view.pauseADG();");
        // Without a network a refresh would report ADGNeedConnection at once.
        networkOff();
        // Advances the main looper by 31 seconds. Any refresh in that span would add
        // ADGNeedConnection, so the list must still hold only ADGReceiveAd.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("ADGReceiveAd", events());
    }

    @Test
    public void resumeADGStartsThePausedBannerAgain() {
        // Pause and resume happen in one script before the first load has finished, and the banner
        // must still reach ADGReceiveAd.
        js("var view = create({aosLocationId: '10001'}); view.pauseADG(); view.resumeADG();");
        assertTrue(waitFor("ADGReceiveAd"));
    }

    @Test
    public void finishADGHidesAndStopsTheBannerAndSilencesIt() {
        js("var view = create({aosLocationId: '10001'}); view.finishADG();");
        assertEquals(View.INVISIBLE, shownAdg().getVisibility());
        // With the network off, a live banner would report ADGNeedConnection on resume; the empty
        // list shows that the finished banner sends nothing.
        networkOff();
        js("view.resumeADG();");
        assertEquals("", events());
    }

    @Test
    public void failedToReceiveAdReachesTheScript() {
        js("create({aosLocationId: '10002'});");
        assertTrue(waitFor("ADGFailedToReceiveAd"));
    }

    @Test
    public void needConnectionReachesTheScript() {
        js("var view = create({aosLocationId: '10001'});");
        networkOff();
        js("view.resumeADG();");
        // There is no wait: ADGNeedConnection is already in the list when resumeADG returns, and
        // it is the only event.
        assertEquals("ADGNeedConnection", events());
    }

    @Test
    public void aClickOnTheAdReachesTheScriptAsOpenUrl() {
        js("create({aosLocationId: '10001'});");
        // The click comes before any wait for ADGReceiveAd, so ADGOpenUrl must be the only event.
        clickInBanner("https://www.example.com/landing");
        assertEquals("ADGOpenUrl", events());
    }

    @Test
    public void anExpandToTheInternalBrowserReachesTheScriptAsBrowserShow() {
        js("create({aosLocationId: '10001'});");
        // An mraid expand link whose target URL is percent-encoded is reported as ADGBrowserShow,
        // not as ADGOpenUrl.
        clickInBanner("mraid://expand?url=https%3A%2F%2Fwww.example.com%2Flanding");
        assertEquals("ADGBrowserShow", events());
    }

    @Test
    public void aVideoReachesTheScriptAsVideoShow() {
        js("create({aosLocationId: '10001'});");
        // An mraid playVideo link is reported as ADGVideoShow.
        clickInBanner("mraid://playVideo?url=https%3A%2F%2Fwww.example.com%2Fmovie.mp4");
        assertEquals("ADGVideoShow", events());
    }

    @Test
    public void loadInterADGLoadsTheInterstitialOfTheLocation() {
        // initInterADG comes before loadInterADG, and the interstitial's ADGReceiveAd reaches the
        // same listener list used for banners.
        js("var view = create({aosInterLocationId: '10001'}); view.initInterADG(); view.loadInterADG();");
        assertTrue(waitFor("ADGReceiveAd"));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("d.adserver.example/adsv/v1") && r.contains("id=10001")));
    }

    @Test
    public void showInterADGShowsTheAdWithTheScriptsSettings() {
        // These settings map to the checks below: backgroundType 2 gives a white overlay,
        // closeButtonType 1 gives black button text, span 10 with isPercentage gives a left margin
        // of a tenth of the screen width, and isPreventAccidentClick makes the overlay take
        // touches.
        js("var view = create({aosInterLocationId: '10001', backgroundType: 2, closeButtonType: 1, span: 10,"
                + " isPercentage: 1, isPreventAccidentClick: 1});"
                + "view.initInterADG(); view.loadInterADG();");
        assertTrue(waitFor("ADGReceiveAd"));
        js("view.showInterADG();");
        ADG ad = shownAdg();
        FrameLayout overlay = (FrameLayout) ad.getParent();
        assertEquals(Color.WHITE, ((ColorDrawable) overlay.getBackground()).getColor());
        assertEquals(Color.BLACK, find(overlay, Button.class).getCurrentTextColor());
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Uses integer division; for example, a screen 480 pixels wide gives a 48 pixel margin.
        assertEquals(metrics.widthPixels / 10, ((ViewGroup.MarginLayoutParams) ad.getLayoutParams()).leftMargin);
        long now = SystemClock.uptimeMillis();
        // The overlay intercepts a down touch at point 1,1, so the touch is kept from the views
        // inside it.
        assertTrue(overlay.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    }

    @Test
    public void dismissInterADGClosesTheShownAd() {
        js("var view = create({aosInterLocationId: '10001'}); view.initInterADG(); view.loadInterADG();");
        assertTrue(waitFor("ADGReceiveAd"));
        js("view.showInterADG(); view.dismissInterADG();");
        // The dismissed ad is gone from the activity's view tree, and exactly one close is
        // reported.
        assertNull(shownAdg());
        assertEquals("ADGReceiveAd,ADGInterstitialClose", events());
    }

    @Test
    public void finishInterADGClosesTheAdAndDropsTheInterstitial() {
        js("var view = create({aosInterLocationId: '10001'}); view.initInterADG(); view.loadInterADG();");
        assertTrue(waitFor("ADGReceiveAd"));
        // The second showInterADG after finishInterADG shows nothing and sends no further close,
        // unlike a show with nothing loaded.
        js("view.showInterADG(); view.finishInterADG(); view.showInterADG();");
        assertNull(shownAdg());
        assertEquals("ADGReceiveAd,ADGInterstitialClose", events());
    }

    @Test
    public void showInterADGWithNothingLoadedReportsAClose() {
        // A show before any load sends ADGInterstitialClose at once, as the only event.
        js("var view = create({aosInterLocationId: '10001'}); view.initInterADG(); view.showInterADG();");
        assertEquals("ADGInterstitialClose", events());
        assertFalse(events().contains("ADGReceiveAd"));
    }
}

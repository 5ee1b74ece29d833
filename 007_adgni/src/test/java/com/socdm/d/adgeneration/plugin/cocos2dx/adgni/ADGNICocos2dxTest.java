/*
 * Drives the Cocos2d-x plugin the way the game would, through its ADG-suffixed methods. Results
 * are read from two places: the view tree under the activity's content view, and the messages
 * meant for the game's C++ side, which the Plugin subclass records. Banner tests set parameters,
 * start, then load; interstitial tests set parameters, ready, load, then show. Each test gets its
 * own activity and local AdServer, and await pumps the loopers until a given message arrives.
 */
package com.socdm.d.adgeneration.plugin.cocos2dx.adgni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

@RunWith(RobolectricTestRunner.class)
public class ADGNICocos2dxTest {

    private AdServer server;
    private Cocos2dxActivity game;
    private ViewGroup content;
    private final Plugin plugin = new Plugin();

    /** The plugin as the game's C++ side hears it: each receiveAdMessage as "command id". */
    static class Plugin extends ADGNICocos2dx {
        final List<String> messages = new ArrayList<>();

        @Override
        public void receiveAdMessage(String command, String locationId) {
            messages.add(command + " " + locationId);
        }
    }

    @Before
    public void setUp() {
        server = AdServer.start(null);
        game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // The plugin adds its layouts to this view, so child counts taken before and after show
        // what it added or removed.
        content = game.findViewById(android.R.id.content);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private boolean await(String message) {
        // Returns true once this exact message has arrived, or false after 20 seconds of looper
        // time.
        return Loopers.runUntil(() -> plugin.messages.contains(message), 20000);
    }

    private void startBanner(String locationId) {
        // The two zeros are the width and height, which only the FREE case below uses, and 1 is
        // the scale.
        plugin.setParamsADG(locationId, "SP", "LEFT", "TOP", 0, 0, 1);
        plugin.startADG();
        plugin.loadADG();
    }

    @Test
    public void startPlacesTheBannerOverTheGameBySizeAlignAndScale() {
        // Each row holds the size name, the horizontal and vertical align, the width and height
        // used by FREE, the scale, then the expected measured width, height and gravity. RECT at
        // scale 2.0 is expected at 600 by 500, so its base is 300 by 250.
        Object[][] cases = {
                {"SP", "LEFT", "TOP", 0, 0, 1.0, 320, 50, Gravity.LEFT | Gravity.TOP},
                {"LARGE", "CENTER", "BOTTOM", 0, 0, 1.0, 320, 100, Gravity.CENTER | Gravity.BOTTOM},
                {"RECT", "RIGHT", "TOP", 0, 0, 2.0, 600, 500, Gravity.RIGHT | Gravity.TOP},
                {"TABLET", "CENTER", "TOP", 0, 0, 1.0, 728, 90, Gravity.CENTER | Gravity.TOP},
                {"FREE", "LEFT", "BOTTOM", 200, 120, 1.0, 200, 120, Gravity.LEFT | Gravity.BOTTOM},
        };
        for (Object[] c : cases) {
            ADGNICocos2dx banner = ADGNICocos2dx.initADG("10001", (String) c[0], (String) c[1], (String) c[2],
                    (int) c[3], (int) c[4], (double) c[5]);
            banner.startADG();
            // Each start adds a new RelativeLayout as the last child of the content view, with the
            // banner as that layout's first child.
            RelativeLayout layout = (RelativeLayout) content.getChildAt(content.getChildCount() - 1);
            assertSame(banner.adView, layout.getChildAt(0));
            assertEquals(c[0] + " gravity", (int) c[8], layout.getGravity());
            // Measuring without any limit from a parent makes the banner report the size it was
            // given.
            banner.adView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertEquals(c[0] + " width", (int) c[6], banner.adView.getMeasuredWidth());
            assertEquals(c[0] + " height", (int) c[7], banner.adView.getMeasuredHeight());
        }
    }

    @Test
    public void theRunningBannerMovesScalesHidesAndFinishes() {
        int views = content.getChildCount();
        plugin.setParamsADG("10001", "SP", "LEFT", "TOP", 0, 0, 1);
        plugin.startADG();
        // Kept in a local because finishADG sets plugin.adView to null, and the view's visibility
        // is still checked after that.
        View banner = plugin.adView;
        plugin.changeLocationADG("RIGHT", "BOTTOM");
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, plugin.layout.getGravity());
        plugin.changeMarginADG(1, 2, 3, 4);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        assertEquals("1 2 3 4", params.leftMargin + " " + params.topMargin + " " + params.rightMargin + " " + params.bottomMargin);
        // SP is 320 wide at scale 1, so a scale of 1.5 gives 480.
        plugin.setScaleADG(1.5f);
        banner.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertEquals(480, banner.getMeasuredWidth());
        plugin.hideADG();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        plugin.showADG();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Finishing hides the banner, drops the reference and removes its layout, which brings the
        // content view back to the count taken at the start; a later startADG adds a layout again.
        plugin.finishADG();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertNull(plugin.adView);
        assertEquals(views, content.getChildCount());
        plugin.startADG();
        assertEquals(views + 1, content.getChildCount());
    }

    @Test
    public void theBannerLoadsOnlyWhileRunningAndReportsItsAdAndClick() {
        startBanner("10001");
        // Paused right after load, the banner must send no message within 5 seconds; resuming then
        // lets the load complete.
        plugin.pauseADG();
        assertFalse(Loopers.runUntil(() -> !plugin.messages.isEmpty(), 5000));
        plugin.resumeADG();
        assertTrue(await("ADGReceiveAd 10001"));
        WebView ad = (WebView) plugin.adView.getChildAt(0);
        // Asking the WebView's client to handle a link is how a click is made here; the plugin
        // reports it as ADGOpenUrl right after the receive message.
        shadowOf(ad).getWebViewClient().shouldOverrideUrlLoading(ad, "https://www.example.com/landing");
        assertEquals("[ADGReceiveAd 10001, ADGOpenUrl 10001]", plugin.messages.toString());
    }

    @Test
    public void eachFailureReachesTheGameByName() {
        // The messages keep the order of these three starts, one outcome per location.
        startBanner("10003");
        assertTrue(await("ADGReceiveFiller 10003"));
        startBanner("10002");
        assertTrue(await("ADGExceedErrorLimit 10002"));
        // With no active network, the third start's ADGNeedConnection is already in the list
        // without any wait, so it arrives during startBanner itself.
        shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        startBanner("10001");
        assertEquals("[ADGReceiveFiller 10003, ADGExceedErrorLimit 10002, ADGNeedConnection 10001]",
                plugin.messages.toString());
    }

    @Test
    public void communicationErrorsAreRetriedUntilTheLimit() {
        // With the server down, every request fails. The only message expected is
        // ADGExceedErrorLimit, reported once the retries run out, which can take up to 40 seconds
        // of looper time.
        server.stop();
        startBanner("10001");
        assertTrue(Loopers.runUntil(() -> !plugin.messages.isEmpty(), 40000));
        assertEquals("[ADGExceedErrorLimit 10001]", plugin.messages.toString());
    }

    @Test
    public void theInterstitialIsShownOverTheGameAndClosed() {
        plugin.setParamsInterADG("10001", 1, 1, 10, true, true);
        plugin.readyInterADG();
        // Showing before any load sends onCloseInterstitial at once. This name is distinct from
        // the ADGCloseInterstitial sent after a shown ad is dismissed.
        plugin.showInterADG();
        assertEquals("[onCloseInterstitial 10001]", plugin.messages.toString());
        plugin.loadInterADG();
        assertTrue(await("ADGReceiveAd 10001"));
        int views = content.getChildCount();
        plugin.showInterADG();
        // A shown interstitial adds exactly one view to the content view, and dismissing it
        // removes that view again.
        assertEquals(views + 1, content.getChildCount());
        plugin.dismissInterADG();
        assertEquals(views, content.getChildCount());
        assertEquals("[onCloseInterstitial 10001, ADGReceiveAd 10001, ADGCloseInterstitial 10001]",
                plugin.messages.toString());
    }

    @Test
    public void aWatchedRewardAdReachesTheGame() {
        plugin.setParamsInterADG("50001", 0, 0, 0, false, false);
        plugin.readyInterADG();
        plugin.loadInterADG();
        assertTrue(await("ADGReceiveAd 50001"));
        // The reward ad runs to its end without any input, and ADGCompleteRewardAd is expected
        // between the receive and the close.
        plugin.showInterADG();
        assertTrue(await("ADGCloseInterstitial 50001"));
        assertEquals("[ADGReceiveAd 50001, ADGCompleteRewardAd 50001, ADGCloseInterstitial 50001]",
                plugin.messages.toString());
    }

    /**
     * An xhdpi screen of 360 by 640 dp. The native size is expected in dp, 360 and 640, rather
     * than in pixels.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theNativeSizeIsTheScreenInDp() {
        // readyInterADG is called first, as in the interstitial tests, before the size is read.
        plugin.readyInterADG();
        assertEquals(360f, plugin.getNativeWidthADG(), 0);
        assertEquals(640f, plugin.getNativeHeightADG(), 0);
    }
}

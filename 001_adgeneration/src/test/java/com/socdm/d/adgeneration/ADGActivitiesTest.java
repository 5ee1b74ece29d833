/*
 * Robolectric tests that start ADGClickWebView with a "url" extra and ADGVideoView with a
 * "movieUrl" extra. They check page loading, back navigation, market links, saving cookies when
 * the activity is paused, and video playback. The helpers find views by their position in the
 * layout, so a change to either activity's view nesting breaks these tests.
 */
package com.socdm.d.adgeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.VideoView;

import com.socdm.d.adgeneration.utils.CookieUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ADGActivitiesTest {

    private static final String URL = "https://d.adserver.example/page";

    /**
     * setup() takes the activity through create, start and resume, so its views exist before any
     * assertion runs.
     */
    private static <T extends Activity> ActivityController<T> open(Class<T> type, String key, String url) {
        Intent intent = new Intent().putExtra(key, url);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Assumes the content view's first child is a ViewGroup whose first child is the WebView; any
     * other layout fails the cast.
     */
    private static WebView webViewOf(ADGClickWebView activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void clickWebViewLoadsTheUrlGoesBackThroughHistoryAndHandsMarketLinksOn() {
        ADGClickWebView activity = open(ADGClickWebView.class, "url", URL).get();
        WebView webView = webViewOf(activity);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());

        // With canGoBack set to true, the back key is expected to call goBack exactly once rather
        // than close the activity.
        shadowOf(webView).setCanGoBack(true);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // The client is expected to claim a market: link by returning true and to start an
        // activity whose data is that same URI.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=app"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=app", market.getDataString());
    }

    @Test
    public void clickWebViewSavesCookiesAndFinishesOnLeaving() throws Exception {
        ActivityController<ADGClickWebView> controller = open(ADGClickWebView.class, "url", URL);
        CookieUtils.init(controller.get());
        CookieManager.getInstance().setCookie(URL, "uid=visitor");
        // Pausing is expected both to copy the WebView cookie into the default preferences under
        // "ADGSOStorage" and to finish the activity.
        controller.pause();
        String stored = PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("ADGSOStorage", "");
        // The stored text is used as the failure message, so a failing run shows what was saved.
        assertTrue(stored, stored.contains("visitor"));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void videoViewPlaysTheGivenUrl() {
        ADGVideoView activity = open(ADGVideoView.class, "movieUrl", "https://d.adserver.example/movie.mp4").get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Uses the same position-based lookup as webViewOf, one level deeper: the VideoView is the
        // first child of this inner group.
        ViewGroup main = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        VideoView video = (VideoView) main.getChildAt(0);
        assertEquals("https://d.adserver.example/movie.mp4", shadowOf(video).getVideoURIString());
        // isPlaying right after setup shows that playback starts with no user action.
        assertTrue(video.isPlaying());
    }
}

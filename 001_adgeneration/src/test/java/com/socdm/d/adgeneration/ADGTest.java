/*
 * Drives ADG banners against the test ad server and checks what the Recorder from AdServerTestCase
 * writes into events: receives, error codes, refreshes, clicks and MRAID resize, close and expand.
 * Every listener in a test appends to the same list, so the counts passed to load are running
 * totals across that test, not new events. The location ids stand for server answers, which the
 * assertions pin down: 10001 serves an ad, 10002 no ad, and 10003 a filler.
 */
package com.socdm.d.adgeneration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.adserver.Loopers;

public class ADGTest extends AdServerTestCase {

    private ADG banner(String locationId, ADGListener listener) {
        ADG adg = new ADG(activity);
        adg.setLocationId(locationId);
        adg.setAdListener(listener);
        return adg;
    }

    private ADG banner(String locationId) {
        // A failed limit of 2 is what turns the second failure on one ADG into EXCEED_LIMIT in
        // reportsEachErrorCodeAndTheLimit.
        return banner(locationId, new Recorder(2));
    }

    /**
     * Starts the banner, then pumps the loopers for up to 20 s until events holds at least
     * eventCount entries. On a timeout, the failure message shows the recorded events.
     */
    private void load(ADG adg, int eventCount) {
        adg.start();
        assertTrue(events.toString(), Loopers.runUntil(() -> events.size() >= eventCount, 20000));
    }

    private long adRequests() {
        // Counts only the ad requests, matched by prefix, so beacons or other calls to the server
        // do not count.
        return server.getRequests().stream().filter(r -> r.startsWith("d.adserver.example/adsv/v1?")).count();
    }

    private WebView loadedBanner() {
        ADG adg = banner("10001");
        load(adg, 1);
        return adg.getAdView();
    }

    @Test
    public void showsTheServedHtmlAdWithItsBeaconAndReportsIt() {
        ADG adg = banner("10001");
        load(adg, 1);
        assertEquals(List.of("receive"), events);
        String html = shadowOf(adg.getAdView()).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Sample banner"));
        // The first request the server saw must be the ad request, and it must carry the location
        // id.
        assertTrue(server.getRequests().get(0), server.getRequests().get(0).contains("id=10001"));
    }

    @Test
    public void reportsEachErrorCodeAndTheLimit() {
        load(banner("10002"), 1);
        // Events so far: NO_AD for 10002, then RECEIVED_FILLER for 10003.
        load(banner("10003"), 2);
        ADG limited = banner("10002");
        load(limited, 3);
        // The same limited ADG fails twice: the first failure reports NO_AD and the second reports
        // EXCEED_LIMIT.
        load(limited, 4);
        // With the server down, the next load is expected to report COMMUNICATION_ERROR.
        server.stop();
        load(banner("10001"), 5);
        assertEquals(List.of("NO_AD", "RECEIVED_FILLER", "NO_AD", "EXCEED_LIMIT", "COMMUNICATION_ERROR"), events);

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the sixth event must be NEED_CONNECTION.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        load(banner("10001"), 6);
        assertEquals("NEED_CONNECTION", events.get(5));
    }

    @Test
    public void refreshesAfterTheServedTimeUntilStopped() {
        ADG adg = banner("10001");
        load(adg, 1);
        // Moving the main looper 30 s ahead passes the refresh time of the served ad, so a second
        // ad request and a second receive follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(Loopers.runUntil(() -> events.size() == 2, 20000));
        assertEquals(2, adRequests());

        adg.stop();
        // After stop, a further 60 s and a 500 ms pump must bring no third request; the count
        // stays at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Loopers.runUntil(() -> false, 500);
        assertEquals(2, adRequests());
    }

    @Test
    public void aClickReachesBothListenerStylesAndOpensTheLink() {
        WebView adView = loadedBanner();
        // A followed link must reach the Recorder as "click" (index 1, after "receive") and open
        // as an ACTION_VIEW intent for the same URL.
        shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView, "https://www.example.com/landing");
        assertEquals("click", events.get(1));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/landing", opened.getDataString());

        List<String> opens = new ArrayList<>();
        // This listener overrides onOpenUrl instead of onClickAd and must still hear the click.
        // The load waits for 3 events because receive and click are already in the list.
        ADG other = banner("10001", new ADGListener() {
            @Override
            public void onReceiveAd() {
                events.add("receive");
            }

            @Override
            public void onOpenUrl() {
                opens.add("open");
            }
        });
        load(other, 3);
        shadowOf(other.getAdView()).getWebViewClient().shouldOverrideUrlLoading(other.getAdView(), "https://www.example.com/x");
        assertEquals(List.of("open"), opens);
    }

    @Test
    public void mraidResizeAndCloseChangeTheAdViewsSize() {
        WebView adView = loadedBanner();
        // Expected sizes scale with the shorter screen side divided by 320: if that side is 640
        // px, resizing to h=100 gives a height of 200.
        int baseWidth = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
                activity.getResources().getDisplayMetrics().heightPixels);
        shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView, "mraid://resize?w=320&h=100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((int) (100 * (baseWidth / 320f)), adView.getLayoutParams().height);

        shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView, "mraid://close");
        shadowOf(Looper.getMainLooper()).idle();
        ADG adg = (ADG) adView.getParent();
        // Close is expected to restore the width to 320 in pixels and the height to 50, scaled.
        assertEquals(adg.toPixels(320), adView.getLayoutParams().width);
        assertEquals((int) (50 * (baseWidth / 320f)), adView.getLayoutParams().height);

        // An empty w must not stop the height from being applied.
        shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView, "mraid://resize?w=&h=100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((int) (100 * (baseWidth / 320f)), adView.getLayoutParams().height);
    }

    @Test
    public void mraidExpandWithAUrlOpensTheClickWebView() {
        WebView adView = loadedBanner();
        // The percent-encoded url parameter must reach ADGClickWebView decoded, as its "url"
        // extra.
        shadowOf(adView).getWebViewClient().shouldOverrideUrlLoading(adView,
                "mraid://expand?url=https%3A%2F%2Fwww.example.com%2Fpage");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ADGClickWebView.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.example.com/page", started.getStringExtra("url"));
    }
}

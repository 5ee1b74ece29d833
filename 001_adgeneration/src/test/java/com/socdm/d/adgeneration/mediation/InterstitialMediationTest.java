package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

/**
 * Interstitial children run by ADGInterstitial from the ad server's answer (ids 20101-20105 in
 * adserver.json): preload() loads the child, show() starts it, and its close reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialMediationTest {

    private AdServer server;
    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        server = AdServer.start(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ADGInterstitial preload(String locationId) {
        ADGInterstitial interstitial = new ADGInterstitial(activity);
        interstitial.setLocationId(locationId);
        interstitial.setAdListener(new ADGInterstitialListener() {
            @Override
            public void onReceiveAd() {
                events.add("receive");
            }

            @Override
            public void onFailedToReceiveAd(ADGErrorCode code) {
                events.add(code.name());
            }

            @Override
            public void onCloseInterstitial() {
                events.add("close");
            }
        });
        interstitial.preload();
        // the clock moves too: the first Five load waits 3 s on the main looper
        assertTrue(Loopers.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !events.isEmpty();
        }, 20000));
        return interstitial;
    }

    private void assertShownAndClosed(String locationId) {
        ADGInterstitial interstitial = preload(locationId);
        assertEquals("receive", events.get(0));
        assertTrue(interstitial.show());
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> close = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, close.size());
        close.get(0).performClick();
        assertEquals(Arrays.asList("receive", "close"), events);
    }

    @Test
    public void appVador() {
        assertShownAndClosed("20101");
    }

    @Test
    public void audienceNetwork() {
        assertShownAndClosed("20102");
    }

    @Test
    public void five() {
        assertShownAndClosed("20103");
    }

    @Test
    public void vpon() {
        assertShownAndClosed("20104");
    }

    @Test
    public void vponWithoutIdFailsAndShowsNothing() {
        ADGInterstitial interstitial = preload("20105");
        assertEquals("NO_AD", events.get(0));
        assertFalse(interstitial.show());
    }
}

/*
 * Each working location goes through preload, a "receive" event, show() returning true and a click
 * on the one view labelled Close. After that the events must be exactly receive then close. A
 * location without a usable id must give NO_AD and leave show() false.
 */
package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.socdm.d.adgeneration.AdServerTestCase;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import stubs.adserver.Loopers;

/**
 * Interstitial children run by ADGInterstitial from the ad server's answer (ids 20101-20105 in
 * adserver.json): preload() loads the child, show() starts it, and its close reaches the app.
 */
public class InterstitialMediationTest extends AdServerTestCase {

    private ADGInterstitial preload(String locationId) {
        ADGInterstitial interstitial = new ADGInterstitial(activity);
        interstitial.setLocationId(locationId);
        interstitial.setAdListener(new Recorder());
        interstitial.preload();
        // the clock moves too: the first Five load waits 3 s on the main looper
        assertTrue(Loopers.runUntil(() -> {
            // At 100 ms per poll, a 3 s wait on the main looper has passed after about 30 polls,
            // well within the 20 s budget.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !events.isEmpty();
        }, 20000));
        return interstitial;
    }

    private void assertShownAndClosed(String locationId) {
        ADGInterstitial interstitial = preload(locationId);
        assertEquals("receive", events.get(0));
        assertTrue(interstitial.show());
        // Idling runs what show() posted to the main looper, so the close button exists before the
        // search.
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> close = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(close, "Close", View.FIND_VIEWS_WITH_TEXT);
        // The search covers the whole decor view, so the button is found whichever layer drew it,
        // but exactly one must exist.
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
        // A failed preload leaves nothing loaded, so show() returns false.
        assertFalse(interstitial.show());
    }
}

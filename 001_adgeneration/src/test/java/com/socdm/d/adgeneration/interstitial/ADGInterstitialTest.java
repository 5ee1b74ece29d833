/*
 * Drives ADGInterstitial against the stub ad server through preload, show and dismiss. It checks
 * the overlay laid over the activity's content view: the ad's margin from setSpan, the backdrop
 * colour, the close button and the logo. preloaded() is the shared setup, and it also proves that
 * show() refuses before anything is loaded. The overlay's children are read by index (ad at 0,
 * close button at 1, logo at 2), so changing the order in which the overlay adds them breaks these
 * lookups.
 */
package com.socdm.d.adgeneration.interstitial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.AdServerTestCase;
import com.socdm.d.adgeneration.interstitial.templates.layout.LogoLayout;
import com.socdm.d.adgeneration.interstitial.templates.parts.LGImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import stubs.adserver.Loopers;

public class ADGInterstitialTest extends AdServerTestCase {

    private ADGInterstitial preloaded(String locationId) {
        ADGInterstitial interstitial = new ADGInterstitial(activity);
        interstitial.setLocationId(locationId);
        interstitial.setAdListener(new Recorder());
        // show() before preload() has nothing loaded and must return false.
        assertFalse(interstitial.show());
        interstitial.preload();
        // Loading is asynchronous, so the loopers are pumped until the Recorder logs a first
        // event, for up to 20 s.
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 20000));
        return interstitial;
    }

    private FrameLayout overlay() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The overlay is taken as the content view's last child, which holds only while it is the
        // most recently added view.
        return (FrameLayout) content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void showsTheLoadedAdOverTheActivityUntilTheCloseButton() {
        ADGInterstitial interstitial = preloaded("10001");
        // The assertion expects a left margin of widthPixels / 10 in integer division, e.g. 108
        // for a 1080-pixel-wide screen.
        interstitial.setSpan(10, true);
        assertTrue(interstitial.show());

        FrameLayout overlay = overlay();
        ADG adg = (ADG) overlay.getChildAt(0);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width / 10, ((FrameLayout.LayoutParams) adg.getLayoutParams()).leftMargin);
        // The default backdrop is black with alpha 0xb0, a partly transparent dim over the
        // activity.
        assertEquals(Color.argb(0xb0, 0, 0, 0), ((ColorDrawable) overlay.getBackground()).getColor());
        LogoLayout logo = (LogoLayout) overlay.getChildAt(2);
        assertNotNull(((LGImageView) logo.getChildAt(0)).getDrawable());

        Button close = (Button) overlay.getChildAt(1);
        assertEquals("Close", close.getText().toString());
        // The click must report "close", detach the overlay from its parent and leave nothing to
        // show, so a second show() returns false.
        close.performClick();
        assertEquals(List.of("receive", "close"), events);
        assertNull(overlay.getParent());
        assertFalse(interstitial.show());
    }

    @Test
    public void preventAccidentalClickHoldsTouchesBackForAMoment() {
        ADGInterstitial interstitial = preloaded("10001");
        // Background type 1 is expected to give an opaque black backdrop instead of the dim.
        interstitial.setBackgroundType(1);
        interstitial.setPreventAccidentalClick(true);
        interstitial.show();
        FrameLayout overlay = overlay();
        assertEquals(Color.BLACK, ((ColorDrawable) overlay.getBackground()).getColor());
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        // Right after show(), the overlay swallows a down touch. Once the shadow clock advances
        // one second, the same touch passes through.
        assertTrue(overlay.onInterceptTouchEvent(touch));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertFalse(overlay.onInterceptTouchEvent(touch));
        // dismiss() reports "close" to the app just as the close button does.
        interstitial.dismiss();
        assertEquals(List.of("receive", "close"), events);
    }

    @Test
    public void theFailureLimitIsTheAppListeners() {
        ADGInterstitial interstitial = new ADGInterstitial(activity);
        interstitial.setLocationId("10002");
        // Recorder(1) gives the app listener a limit of 1, so the first failure of this location
        // already arrives as EXCEED_LIMIT.
        interstitial.setAdListener(new Recorder(1));
        interstitial.preload();
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 20000));
        assertEquals(List.of("EXCEED_LIMIT"), events);
    }

    @Test
    public void logoLayoutRefusesAViewThatIsNotALogo() {
        LogoLayout layout = new LogoLayout(activity);
        // The plain View is not added; only the LGImageView becomes a child.
        layout.addView(new View(activity));
        layout.addView(new LGImageView(activity, 76, 15, "adg_interstitial_logo_001.png"));
        assertEquals(1, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof LGImageView);
    }
}

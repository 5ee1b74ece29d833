/*
 * Each test loads an ADG banner for one location id. It checks the first recorded event and, when
 * an ad was received, the exact class of the single view in ADG's mediation layout. load() waits
 * up to 15 s on the loopers for that first event. Native children put their ad object into events
 * instead of "receive", or an array of raw ads when setUsePartsResponse(true) is set.
 */
package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.AdServerTestCase;

import org.junit.Test;

import stubs.adserver.Loopers;

/**
 * Banner children run by ADG from the ad server's answer (ids 20001-20008 in adserver.json): each
 * reports its ad and leaves its network's view in ADG's mediation layout.
 */
public class BannerMediationTest extends AdServerTestCase {

    private ADG load(String locationId, boolean usePartsResponse) {
        ADG adg = new ADG(activity);
        adg.setLocationId(locationId);
        adg.setUsePartsResponse(usePartsResponse);
        adg.setAdListener(new Recorder());
        adg.start();
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 15000));
        return adg;
    }

    /** The view the child put into ADG's mediation layout (in ADG's second child). */
    private static View networkView(ADG adg) {
        // The mediation layout is the first child of ADG's child at index 1, so reordering ADG's
        // own children breaks this lookup.
        ViewGroup mediationLayout = (ViewGroup) ((ViewGroup) adg.getChildAt(1)).getChildAt(0);
        assertEquals(1, mediationLayout.getChildCount());
        return mediationLayout.getChildAt(0);
    }

    private void assertBanner(String locationId, Class<? extends View> viewClass) {
        ADG adg = load(locationId, false);
        assertEquals("receive", events.get(0));
        // getClass() equality is stricter than instanceof: a subclass of the expected view fails.
        assertEquals(viewClass, networkView(adg).getClass());
    }

    @Test
    public void amazon() {
        assertBanner("20001", com.amazon.device.ads.AdLayout.class);
    }

    @Test
    public void amazonLoadsWithoutAFrameToShowIn() {
        // The adapter is built by hand with only a context, unit id and size and no ADG. This
        // shows that loadProcess() returns true before any frame exists to show its view in.
        AmazonMediation amazon = new AmazonMediation();
        amazon.setContext(activity);
        amazon.setAdUnitId("amazon-app1");
        amazon.setSize(320, 50);
        assertTrue(amazon.loadProcess());
    }

    @Test
    public void appVadorShowsOnceReady() {
        // For this child the network view found is a plain FrameLayout.
        assertBanner("20002", FrameLayout.class);
    }

    @Test
    public void audienceNetwork() {
        assertBanner("20003", com.facebook.ads.AdView.class);
    }

    @Test
    public void vpon() {
        assertBanner("20006", com.vpadn.ads.VpadnBanner.class);
    }

    @Test
    public void yahoo() {
        assertBanner("20007", jp.co.yahoo.android.ads.YJAdView.class);
    }

    @Test
    public void yahooWithoutSpotIdFails() {
        // This location is set up without a spot id, so the child fails and the app gets NO_AD.
        load("20008", false);
        assertEquals("NO_AD", events.get(0));
    }

    @Test
    public void audienceNetworkNativeHandsOverItsAd() {
        load("20004", false);
        // The native child passes the network's NativeAd object itself as the first event instead
        // of "receive".
        assertTrue(events.get(0) instanceof com.facebook.ads.NativeAd);
    }

    @Test
    public void audienceNetworkNativeManagerHandsOverRawAdsWhenAsked() {
        // With parts responses on, the native manager child hands over an array of raw ads, and
        // two are expected here.
        load("20005", true);
        Object[] ads = (Object[]) events.get(0);
        assertEquals(2, ads.length);
        assertTrue(ads[0] instanceof com.facebook.ads.NativeAd);
    }

    @Test
    public void audienceNetworkNativeManagerLaysOutItsTemplateInTheFrame() {
        ADG adg = load("20005", false);
        assertEquals("receive", events.get(0));
        assertEquals(com.facebook.ads.NativeAdScrollView.class, networkView(adg).getClass());
        // Measuring at up to 1000 px and laying out checks that the template lays out in ADG's
        // frame without throwing. No assertion follows.
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST);
        adg.measure(spec, spec);
        adg.layout(0, 0, adg.getMeasuredWidth(), adg.getMeasuredHeight());
    }
}

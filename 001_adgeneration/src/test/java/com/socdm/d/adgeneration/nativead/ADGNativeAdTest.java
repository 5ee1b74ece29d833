/*
 * Checks the native path against the stub ad server. An ADG for location 30006 hands the app an
 * ADGNativeAd with its assets and tracker lists filled. callTrackers() requests each URL it is
 * given. ADGImageView downloads and shows its image. Requests are compared as host-and-path
 * strings without the scheme.
 */
package com.socdm.d.adgeneration.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.AdServerTestCase;
import com.socdm.d.adgeneration.nativead.icon.ADGImageView;

import org.junit.Test;

import java.util.Arrays;

import stubs.adserver.Loopers;

public class ADGNativeAdTest extends AdServerTestCase {

    private static final String IMG = "https://img.adserver.example/placeholder.png";

    @Test
    public void adgHandsTheServedNativeAdToTheApp() {
        ADG adg = new ADG(activity);
        adg.setLocationId("30006");
        adg.setAdListener(new Recorder());
        adg.start();
        // For a native location the first event is the ad object itself, not "receive".
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 20000));
        ADGNativeAd ad = (ADGNativeAd) events.get(0);
        // Default, not one of the network-specific types seen in the mediation tests, since this
        // ad is served by the ad server itself.
        assertEquals(ADGNativeAdType.Default, ad.getNativeAdType());
        assertEquals("Native sample title", ad.getTitle().getText());
        assertEquals(360, ad.getMainImage().getHeight());
        assertEquals(IMG, ad.getIconImage().getUrl());
        assertEquals("Sample sponsor", ad.getSponsored().getValue());
        assertEquals("Sample description of the native ad", ad.getDesc().getValue());
        assertEquals("Learn more", ad.getCtatext().getValue());
        assertEquals("https://www.example.com/native-landing", ad.getLinkUrl());
        assertEquals(Arrays.asList("https://d.adserver.example/nativeclick?id=30006"), ad.getClicktrackers());
        assertEquals(Arrays.asList("https://d.adserver.example/nativeimp?id=30006"), ad.getImptrackers());
    }

    @Test
    public void callTrackersSendsEveryTracker() {
        // The false flag is passed as it stands; the test checks only that all three URLs,
        // impression and click alike, get requested.
        ADGNativeAd.callTrackers(Arrays.asList(
                "https://d.adserver.example/nativeimp?n=1",
                "https://d.adserver.example/nativeimp?n=2",
                "https://d.adserver.example/nativeclick?n=3"), false);
        // containsAll ignores order, so the trackers may be sent in any order. The request list is
        // the failure message.
        assertTrue(server.getRequests().toString(), Loopers.runUntil(() -> server.getRequests().containsAll(Arrays.asList(
                "d.adserver.example/nativeimp?n=1",
                "d.adserver.example/nativeimp?n=2",
                "d.adserver.example/nativeclick?n=3")), 10000));
    }

    @Test
    public void imageViewShowsTheServedImage() {
        // The view starts fetching the URL on its own once constructed; the two nulls are passed
        // as they stand.
        ADGImageView view = new ADGImageView(activity, IMG, null, null);
        assertTrue(Loopers.runUntil(() -> view.getDrawable() != null, 10000));
        // The decoded bitmap must be the served image, 8 pixels wide.
        assertEquals(8, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
        assertTrue(server.getRequests().contains("img.adserver.example/placeholder.png"));
    }
}

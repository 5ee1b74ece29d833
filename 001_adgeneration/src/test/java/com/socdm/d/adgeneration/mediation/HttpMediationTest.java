/*
 * Each test starts an ADG for one location id and checks what the child built from the stub
 * server's replies and which requests it sent. Requests are read from server.getRequests() as
 * host-and-path strings without the scheme. Native children hand an ADGNativeAd to the app as the
 * first event, filled from the network's reply. HTML children load the served markup into a
 * WebView in ADG's mediation layout. Requests sent after the ad is delivered, such as impressions,
 * are awaited with requested() rather than checked at once.
 */
package com.socdm.d.adgeneration.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.AdServerTestCase;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;
import com.socdm.d.adgeneration.nativead.ADGNativeAdType;

import org.junit.Test;

import stubs.adserver.Loopers;

/** The children that reach their networks over HTTP, each run by ADG from the ad server's answer. */
public class HttpMediationTest extends AdServerTestCase {

    /**
     * The image URL expected for the image fields of these replies. Sizes are compared separately,
     * since they come from the reply rather than the image.
     */
    private static final String IMG = "https://img.adserver.example/placeholder.png";

    private ADG start(String locationId) {
        ADG adg = new ADG(activity);
        adg.setLocationId(locationId);
        adg.setAdListener(new Recorder());
        adg.start();
        assertTrue(Loopers.runUntil(() -> !events.isEmpty(), 20000));
        return adg;
    }

    private boolean requested(String prefix) {
        // Polls for up to 10 s because a matching request may be sent after the ad event that
        // ended start().
        return Loopers.runUntil(() -> server.getRequests().stream().anyMatch(r -> r.startsWith(prefix)), 10000);
    }

    /** The WebView a child put in the ADG's mediation layout (in ADG's second child). */
    private static WebView childWebView(ADG adg) {
        ViewGroup mediationLayout = (ViewGroup) ((ViewGroup) adg.getChildAt(1)).getChildAt(0);
        // The cast fails if the child put anything other than a WebView first in the mediation
        // layout.
        return (WebView) mediationLayout.getChildAt(0);
    }

    @Test
    public void gunosyHandsItsAdAsANativeAdAndSendsTheImpression() {
        start("30001");
        ADGNativeAd ad = (ADGNativeAd) events.get(0);
        assertEquals(ADGNativeAdType.GunosyAds, ad.getNativeAdType());
        assertEquals("Gunosy sample title", ad.getTitle().getText());
        assertEquals(IMG, ad.getMainImage().getUrl());
        assertEquals(600, ad.getMainImage().getWidth());
        assertEquals(160, ad.getIconImage().getHeight());
        assertEquals("Gunosy sample sponsor", ad.getSponsored().getValue());
        assertEquals("Gunosy sample content", ad.getDesc().getValue());
        // This reply has no call-to-action text, so the getter returns null.
        assertNull(ad.getCtatext());
        assertTrue(ad.getLinkUrl().startsWith("https://www.example.com/gunosy-landing?click="));
        // The click id placeholder in the landing URL must have been filled in before the ad
        // reached the app.
        assertFalse(ad.getLinkUrl().contains("{CLICK_ID}"));
        assertTrue(ad.getPostClicktrackers().get(0).startsWith("http://adntokyo.gunosy.com/adn/click?bid_id=bid-1&"));
        // Only the prefix is compared, so the user id's value and any later parameters are not
        // checked.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith(
                "adntokyo.gunosy.com/adn/v1/android_show?media_id=media1&frame_id=frame1&user_id=")));
        assertTrue(requested("adntokyo.gunosy.com/adn/impression?bid_id=bid-1&"));
    }

    @Test
    public void gunosyWithoutAnAdReportsNoAd() {
        start("30002");
        assertEquals("NO_AD", events.get(0));
    }

    @Test
    public void ajaHandsItsAdAsANativeAdAndSendsTheImpression() {
        start("30003");
        ADGNativeAd ad = (ADGNativeAd) events.get(0);
        assertEquals(ADGNativeAdType.AmebaJointAlliance, ad.getNativeAdType());
        assertEquals("AJA sample title", ad.getTitle().getText());
        assertEquals(576, ad.getMainImage().getWidth());
        assertEquals(IMG, ad.getIconImage().getUrl());
        // This reply has no sponsor, so getSponsored() is null.
        assertNull(ad.getSponsored());
        assertEquals("AJA sample description", ad.getDesc().getValue());
        assertEquals("Install", ad.getCtatext().getValue());
        assertEquals("https://www.example.com/aja-landing", ad.getLinkUrl());
        // The prefix fixes spot, format, count, offset and protocol; parameters after them are not
        // compared.
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("ad.amanad.adtdp.com/ad?ad_spot=spot1&format=native&count=1&offset=0&protocol=3&")));
        assertTrue(requested("ad.amanad.adtdp.com/imp?ad_spot=spot1"));
    }

    @Test
    public void yahooAppInstallAdShowsTheServedHtml() {
        ADG adg = start("30004");
        assertEquals("receive", events.get(0));
        WebView shown = childWebView(adg);
        String html = shadowOf(shown).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Sample app install ad"));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("mobileappads.yahoo.co.jp/applipromotion/v1/AdService?spotId=yspot1&")));

        // A second start() loads a new ad. Once its event arrives, the first child's WebView must
        // have been destroyed.
        adg.start();
        assertTrue(Loopers.runUntil(() -> events.size() == 2, 20000));
        assertTrue(shadowOf(shown).wasDestroyCalled());
    }

    @Test
    public void sideMenuShowsTheServedAd() {
        ADG adg = start("30005");
        assertEquals("receive", events.get(0));
        String html = shadowOf(childWebView(adg)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("https://www.example.com/sidemenu"));
        // contains() needs an exact match, so this request may carry no parameters beyond these.
        assertTrue(server.getRequests().contains("ssl.adserver.example/adsv/v1?posall=sidemenu&t=json2&id=side1"));
    }
}

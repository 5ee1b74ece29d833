/*
 * Drives one ADG banner or interstitial under Robolectric with native graphics. It puts a
 * FrameLayout root into a fresh activity, loads the ad and waits on the shared done flag that the
 * Listener sets. It then prints the view tree and draws the activity's decor view into a PNG under
 * target/. The same Listener class serves both kinds of ad.
 */
package com.socdm.d.adgeneration.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.interstitial.ADGInterstitial;
import com.socdm.d.adgeneration.interstitial.ADGInterstitialListener;
import com.socdm.d.adgeneration.nativead.ADGNativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

/**
 * The library's example: an activity that shows an ADG banner (-Dkind=banner) or an interstitial
 * (-Dkind=interstitial) for the location id -Dlocation, served by the ad-server stand-in. It prints
 * each listener event and what the ad shows, and saves a screenshot of the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

    /**
     * Set by the Listener on a received ad, a failure or a close. showInterstitial clears it
     * between its two waits.
     */
    private boolean done;

    @Test
    public void run() throws IOException {
        String location = System.getProperty("location", "10001");
        AdServer server = AdServer.start(System.getProperty("data"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The root gives the banner a parent inside the window, so the decor view drawn by
        // screenshot contains it.
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        String shot;
        // Only the exact value "interstitial" picks that path. A missing property (null) or any
        // other value gives the banner.
        if ("interstitial".equals(System.getProperty("kind"))) {
            shot = showInterstitial(activity, location);
        } else {
            ADG adg = new ADG(activity);
            adg.setLocationId(location);
            // The listener is set before start, so events of the first load reach it.
            adg.setAdListener(new Listener());
            root.addView(adg, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            adg.start();
            // The wait ends on either onReceiveAd or on onFailedToReceiveAd. Its result is
            // ignored, so describe and the screenshot still run after a timeout.
            Loopers.runUntil(() -> done, 30000);
            describe(adg, "");
            // The screenshot is taken before stop, while the ad's views are still in the tree.
            shot = screenshot(activity, "target/banner.png");
            adg.stop();
        }
        System.out.println("screenshot: " + shot);
        server.stop();
    }

    private String showInterstitial(Activity activity, String location) throws IOException {
        ADGInterstitial interstitial = new ADGInterstitial(activity);
        interstitial.setLocationId(location);
        interstitial.setSpan(10, true);
        interstitial.setAdListener(new Listener());
        interstitial.preload();
        Loopers.runUntil(() -> done, 30000);
        // done is cleared so that the next wait needs a new event, not the one from preload that
        // is already recorded.
        done = false;
        System.out.println("show: " + interstitial.show());
        // Only onReceiveAd, onFailedToReceiveAd or onCloseInterstitial end this wait, since clicks
        // and rewards leave done false. If none comes, the wait runs for the whole limit of 3000
        // and the screenshot shows whatever is on screen then.
        Loopers.runUntil(() -> done, 3000);
        String shot = screenshot(activity, "target/interstitial.png");
        // dismiss comes after the screenshot, so the interstitial is in the picture.
        interstitial.dismiss();
        return shot;
    }

    /** Prints the HTML that each WebView loaded and the views that mediation children added. */
    private static void describe(View view, String indent) {
        // The indent grows by two spaces per level. For example, the banner prints at "", its
        // child at "  " and a grandchild at "    ".
        System.out.println(indent + view.getClass().getName());
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            System.out.println(indent + "  html: " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static String screenshot(Activity activity, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size. A decor view that has not been laid out
        // has a width or height of 0, and createBitmap throws on that.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // try-with-resources closes the stream even if compress throws. The relative path needs an
        // existing target directory under the working directory, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    /**
     * This is an inner class so that it can set the outer done flag. Passing it to
     * ADG.setAdListener shows that it works for banners as well.
     */
    private class Listener extends ADGInterstitialListener {
        @Override
        public void onReceiveAd() {
            System.out.println("event: onReceiveAd");
            done = true;
        }

        @Override
        public void onReceiveAd(Object ad) {
            System.out.println("event: onReceiveAd(" + ad.getClass().getSimpleName() + ")");
            // Each native asset is checked for null before it is read, so a missing asset prints
            // "null" instead of ending the run.
            if (ad instanceof ADGNativeAd) {
                ADGNativeAd nativeAd = (ADGNativeAd) ad;
                System.out.println("  title: " + (nativeAd.getTitle() != null ? nativeAd.getTitle().getText() : null));
                System.out.println("  main image: " + (nativeAd.getMainImage() != null ? nativeAd.getMainImage().getUrl() : null));
                System.out.println("  icon: " + (nativeAd.getIconImage() != null ? nativeAd.getIconImage().getUrl() : null));
                System.out.println("  sponsored: " + (nativeAd.getSponsored() != null ? nativeAd.getSponsored().getValue() : null));
                System.out.println("  description: " + (nativeAd.getDesc() != null ? nativeAd.getDesc().getValue() : null));
                System.out.println("  call to action: " + (nativeAd.getCtatext() != null ? nativeAd.getCtatext().getValue() : null));
                System.out.println("  link: " + nativeAd.getLinkUrl());
            }
            done = true;
        }

        @Override
        public void onFailedToReceiveAd(ADGErrorCode code) {
            System.out.println("event: onFailedToReceiveAd(" + code + ")");
            done = true;
        }

        @Override
        public void onClickAd() {
            System.out.println("event: onClickAd");
        }

        @Override
        public void onCompleteRewardAd() {
            System.out.println("event: onCompleteRewardAd");
        }

        @Override
        public void onCloseInterstitial() {
            System.out.println("event: onCloseInterstitial");
            done = true;
        }
    }
}

package com.socdm.d.adgeneration.examples;

import com.socdm.d.adgeneration.plugin.cocos2dx.adgni.ADGNICocos2dx;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.adserver.AdServer;
import stubs.adserver.Loopers;

/**
 * The Cocos2d-x plugin's example: a game activity calls the plugin as the game's C++ side does, for
 * a banner and an interstitial of the location id -Dlocation, served by the ad-server stand-in, and
 * prints each message the plugin sends back to that side.
 */
@RunWith(RobolectricTestRunner.class)
public class Cocos2dxExample {

    /** The game. */
    public static class Game extends Cocos2dxActivity {
    }

    /** The plugin with the game's C++ side: it prints each message. */
    static class GameSide extends ADGNICocos2dx {
        private final String name;
        private boolean heard;

        GameSide(String name) {
            this.name = name;
        }

        @Override
        public void receiveAdMessage(String command, String locationId) {
            System.out.println(name + " message: " + command + " (" + locationId + ")");
            heard = true;
        }
    }

    @Test
    public void run() {
        String location = System.getProperty("location", "10001");
        AdServer server = AdServer.start(System.getProperty("data"));
        Robolectric.buildActivity(Game.class).setup();

        GameSide banner = new GameSide("banner");
        banner.setParamsADG(location, "SP", "CENTER", "BOTTOM", 0, 0, 1);
        banner.startADG();
        System.out.println("screen: " + banner.getNativeWidthADG() + " x " + banner.getNativeHeightADG() + " dp");
        banner.loadADG();
        Loopers.runUntil(() -> banner.heard, 30000);

        GameSide interstitial = new GameSide("interstitial");
        interstitial.setParamsInterADG(location, 0, 0, 10, true, false);
        interstitial.readyInterADG();
        interstitial.loadInterADG();
        Loopers.runUntil(() -> interstitial.heard, 30000);
        interstitial.showInterADG();
        interstitial.dismissInterADG();

        banner.finishADG();
        interstitial.finishADG();
        server.stop();
    }
}

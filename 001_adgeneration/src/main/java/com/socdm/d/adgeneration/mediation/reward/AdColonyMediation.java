/*
 * Drives a video-reward SDK entirely through reflection, so a missing SDK only makes loadProcess
 * return false. loadProcess configures the SDK with the ad id and the zoneId from param, registers
 * availability and reward listeners, and reports an ad at once if the zone is already active.
 * startProcess creates a reward ad, attaches a playback listener and shows it. Three proxy
 * handlers turn SDK callbacks into calls on the shared listener. The static adShown flag is set by
 * startProcess and cleared when playback finishes; while it is set, availability changes do not
 * announce a new ad.
 */
package com.socdm.d.adgeneration.mediation.reward;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AdColonyMediation extends ADGRewardMediation {
    /**
     * Static, so every instance of this adapter shares it; it is true from a show that returned
     * normally until onAdColonyAdAttemptFinished.
     */
    private static boolean adShown = false;
    /** The SDK keeps every listener added, so this adapter adds its own only on its first load. */
    private boolean listenersAdded = false;

    /* load process */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean loadProcess() {
        // zoneId is passed to configure as the only zone and is also used for the status query.
        final String zoneId = JsonUtils.fromJson(this.param).optString("zoneId");

        try {
            // When the SDK is absent, the ClassNotFoundException goes to the catch below, and the
            // load returns false.
            Class adColony = Class.forName("com.jirbo.adcolony.AdColony");
            Class availabilityListener = Class.forName("com.jirbo.adcolony.AdColonyAdAvailabilityListener");
            Class v4vcListener = Class.forName("com.jirbo.adcolony.AdColonyV4VCListener");

            // These proxies are built on every load, although only the first load registers them.
            Object availabilityHandler = createProxyInstance(availabilityListener, new AvailabilityListenerHandler());
            Object v4vcHandler = createProxyInstance(v4vcListener, new AdColonyV4VCListenerHandler());

            Method addAvailabilityListenerMethod = adColony.getMethod("addAdAvailabilityListener", availabilityListener);
            Method addV4VCListener = adColony.getMethod("addV4VCListener", v4vcListener);
            // configure and resume declare an Activity parameter, so the context given through
            // setCt has to be an Activity for these invokes to match.
            Method configure = adColony.getMethod("configure", Activity.class, String.class, String.class, String[].class);
            Method statusForZone = adColony.getMethod("statusForZone", String.class);

            /* execute initialize */
            configure.invoke(null, this.context, "version:1.0,store:google", adId, new String[]{zoneId});

            /* add listener */
            if (!listenersAdded) {
                addAvailabilityListenerMethod.invoke(null, availabilityHandler);
                addV4VCListener.invoke(null, v4vcHandler);
                listenersAdded = true;
            }

            // If the zone is already "active", the ad is reported at once; otherwise onReceiveAd
            // waits for the availability listener, and the load still returns true.
            String status = (String) statusForZone.invoke(null, zoneId);
            if(status.equals("active")) {
                this.listener.onReceiveAd();
            }

            return true;
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
            // Any reflection failure, including an exception thrown inside the SDK and wrapped in
            // InvocationTargetException, is logged as missing classes and fails the load.
            e.printStackTrace();
            LogUtils.w("not found adcolony classes.");
            return false;
        }
    }

    /* start process */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startProcess() {
        try {
            // A new ad object and a new listener proxy are created on each call; the proxy reports
            // the start and the end of playback.
            Class adColonyAd = Class.forName("com.jirbo.adcolony.AdColonyV4VCAd");
            Class adColonyAdListener = Class.forName("com.jirbo.adcolony.AdColonyAdListener");
            Constructor constructor = adColonyAd.getConstructor();
            Object ad = constructor.newInstance();
            Object handler = createProxyInstance(adColonyAdListener, new AdColonyAdListenerHandler());

            Method withListener = adColonyAd.getMethod("withListener", adColonyAdListener);
            Method show = adColonyAd.getMethod("show");
            withListener.invoke(ad, handler);
            show.invoke(ad);
            // Set only after show returns without an exception, so after a failed show,
            // availability events can still report an ad.
            adShown = true;
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            // A failed show is reported as a failed receive, because ADGRewardListener has no
            // separate callback for a failed show.
            listener.onFailedToReceiveAd();
            e.printStackTrace();
        }
    }

    /* stop process */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void stopProcess() {
        /* Cancel video if it's being shown. */
        try {
            // Called whether or not a video is playing; any failure is only logged.
            Class adColony = Class.forName("com.jirbo.adcolony.AdColony");
            Method cancelVideo = adColony.getMethod("cancelVideo");
            cancelVideo.invoke(null);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkOSVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives every method of the availability interface; only onAdColonyAdAvailabilityChange
     * acts, and every call returns null, as the void callbacks expect.
     */
    private class AvailabilityListenerHandler implements InvocationHandler {
        private AdColonyMediation mediation = AdColonyMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();

            LogUtils.d(String.format("%s called.", methodName));

            switch(methodName) {
                case "onAdColonyAdAvailabilityChange":
                    final boolean available = (boolean) args[0];
                    // args[0] is the new availability. It is reported only when it is true and no
                    // ad is showing; for example, true while adShown is true is ignored.
                    if(available && adShown == false) {
                        mediation.listener.onReceiveAd();
                    }
                    break;
            }
            return null;
        }
    }

    private class AdColonyV4VCListenerHandler implements InvocationHandler {
        private AdColonyMediation mediation = AdColonyMediation.this;

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));

            switch(methodName) {
                case "onAdColonyV4VCReward":
                    final Object reward = args[0];
                    try {
                        // success, amount and name are read reflectively from the SDK's reward
                        // object. When success is false, nothing is sent; otherwise the map
                        // carries amount and name under those keys.
                        Method success = reward.getClass().getMethod("success");
                        Method amount = reward.getClass().getMethod("amount");
                        Method name = reward.getClass().getMethod("name");

                        if((boolean) success.invoke(reward)) {
                            Map map = new HashMap();
                            map.put("amount", amount.invoke(reward));
                            map.put("name", name.invoke(reward));

                            mediation.listener.onCompleteRewardAd(map);
                        }
                    } catch(NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            return null;
        }
    }

    private class AdColonyAdListenerHandler implements InvocationHandler {
        private AdColonyMediation mediation = AdColonyMediation.this;

        @Override
        @TargetApi(Build.VERSION_CODES.KITKAT)
        public Object invoke(Object proxy, Method method, Object[] args) {
            String methodName = method.getName();
            LogUtils.d(String.format("%s called.", methodName));

            switch(methodName) {
                // The SDK is paused before the caller hears that the ad is showing; if the pause
                // fails, it is logged and both show events are still sent.
                case "onAdColonyAdStarted":
                    try {
                        Class adColony = Class.forName("com.jirbo.adcolony.AdColony");
                        Method pause = adColony.getMethod("pause");
                        pause.invoke(null);
                    } catch(NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    mediation.listener.onShowInterstitial();
                    mediation.listener.onShowRewardAd();
                    break;
                case "onAdColonyAdAttemptFinished":
                    try {
                        Class adColony = Class.forName("com.jirbo.adcolony.AdColony");
                        // The close event and the adShown reset still happen when resume fails.
                        Method resume = adColony.getMethod("resume", Activity.class);
                        resume.invoke(null, mediation.context);
                    } catch(NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                    mediation.listener.onCloseInterstitial();
                    // Clearing adShown lets the next availability change announce a new ad.
                    adShown = false;
                    break;
            }
            return null;
        }
    }
}

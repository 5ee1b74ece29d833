/*
 * Adapts a reward-video SDK through reflective calls on static methods of
 * com.socdm.d.adgeneration.extra.Maio. loadProcess sets the test mode and the listener. If the
 * zone can already show, it posts onReceiveAd to a Handler; otherwise it initializes the SDK with
 * the ad id, and the onInitialized callback reports the ad later. startProcess shows the zone only
 * when canShow is true. MaioListenerHandler maps the SDK's callbacks onto the shared listener.
 */
package com.socdm.d.adgeneration.mediation.reward;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;

import com.socdm.d.adgeneration.utils.JsonUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class MaioMediation extends ADGRewardMediation {
    /**
     * Set from the JSON param by loadProcess and read by canShow and startProcess, so loadProcess
     * must run before either of them.
     */
    private String zoneId;

    /* load process */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean loadProcess() {
        zoneId = JsonUtils.fromJson(this.param).optString("zoneId");

        try {
            final Class maioClass = Class.forName("com.socdm.d.adgeneration.extra.Maio");
            final Class maioListenerClass = Class.forName("com.socdm.d.adgeneration.extra.MaioListener");

            Method setTestMode = maioClass.getMethod("setTestMode", boolean.class);
            setTestMode.invoke(null, enableTestMode);

            /* setListener */
            final Object instance = createProxyInstance(maioListenerClass, new MaioListenerHandler());
            Method setListener = maioClass.getMethod("setListener", maioListenerClass);
            setListener.invoke(null, instance);

            if(canShow()) {
                // new Handler() binds to the calling thread's Looper, so this path needs a thread
                // that has one, such as the main thread. The post delivers onReceiveAd after
                // loadProcess has returned.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onReceiveAd();
                    }
                });
            } else {
                // The Activity-typed parameter means the context has to be an Activity; readiness
                // then arrives through onInitialized in MaioListenerHandler.
                Method init = maioClass.getMethod("init", Activity.class, String.class);
                /* initialize */
                init.invoke(null, this.context, this.adId);
            }

            return true;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /* start process */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startProcess() {
        try {
            // If the zone cannot show, nothing is shown and no event is sent; otherwise
            // onShowInterstitial is sent before show is invoked.
            if(canShow()) {
                this.listener.onShowInterstitial();
                final Class maioClass = Class.forName("com.socdm.d.adgeneration.extra.Maio");
                Method show = maioClass.getMethod("show", String.class);
                show.invoke(null, zoneId);
            }
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | ClassNotFoundException e) {
            // Failures here are only logged, and no failure event reaches the listener.
            e.printStackTrace();
        }
    }

    /* stop process */
    @Override
    public void stopProcess() {
        /* 該当APIなし */
    }

    @Override
    public boolean checkOSVersion() {
        // The floor here is API 19, which the reflective multi-catch blocks need.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return false;
        }
    }

    private boolean canShow() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        final Class maioClass = Class.forName("com.socdm.d.adgeneration.extra.Maio");
        // The static method canshow is called with the zone id, and its boxed result is unboxed to
        // a boolean.
        Method canShow = maioClass.getMethod("canshow", String.class);
        return (boolean) canShow.invoke(null, zoneId);
    }

    private class MaioListenerHandler implements InvocationHandler {
        private MaioMediation mediation  = MaioMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {

            // onInitialized maps to onReceiveAd, onOpenAd to onShowRewardAd, onClosedAd to
            // onCloseInterstitial and onFailed to onFailedToReceiveAd; any other method name is
            // ignored.
            switch (method.getName()) {
                case "onInitialized":
                    mediation.listener.onReceiveAd();
                    break;
                case "onOpenAd":
                    mediation.listener.onShowRewardAd();
                    break;
                case "onFinishedAd":
                    // The four arguments of onFinishedAd are passed on in order as playtime,
                    // skipped, duration and zoneId. Every finish, a skipped one included, is
                    // reported as a completed reward, and the skipped flag travels in the map.
                    Map map = new HashMap();

                    map.put("playtime", args[0]);
                    map.put("skipped", args[1]);
                    map.put("duration", args[2]);
                    map.put("zoneId", args[3]);

                    mediation.listener.onCompleteRewardAd(map);
                    break;
                case "onClosedAd":
                    mediation.listener.onCloseInterstitial();
                    break;
                case "onFailed":
                    mediation.listener.onFailedToReceiveAd();
                    break;
            }
            return null;
        }
    }
}

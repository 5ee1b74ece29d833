/*
 * Shows an interstitial from an ad SDK that is reached only through reflection. loadProcess builds
 * a config from the appid in param, initializes the SDK and enables loading. loadInterstitial then
 * creates the ad, requests it and attaches FiveAdListenerHandler through a proxy. The first load
 * in the process is postponed 3 seconds through delayHandler, and later loads start at once.
 * startProcess shows the ad only after the handler has seen the LOADED state; an earlier call sets
 * showRequested, and the handler then calls startProcess itself.
 */
package com.socdm.d.adgeneration.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.socdm.d.adgeneration.utils.ClassUtils;
import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.EnumSet;

public class FiveInterstitialMediation extends ADGNativeInterfaceChild {

    private Object interstitialAd;
    /**
     * Set when startProcess runs before the ad is loaded; the LOADED callback then shows the ad.
     */
    private boolean showRequested = false;
    /**
     * Set only by the LOADED callback; startProcess needs it and a non-null interstitialAd before
     * it calls show.
     */
    private boolean adLoaded = false;
    /** Runs the first load's delay; finishProcess cancels a load still waiting there. */
    private Handler delayHandler;
    /**
     * Static, so only the first load in the process takes the 3 second delay.
     */
    private static boolean sdkInitialized = false;

    public FiveInterstitialMediation() {
        isInterstitial = true;
    }

    @Override
    public boolean loadProcess() {
        try {
            String appid = JsonUtils.fromJson(param).optString("appid");
            Class<?> configClass = Class.forName("com.five_corp.ad.FiveAdConfig");
            Constructor<?> configConstructor = configClass.getConstructor(String.class);
            Object config = configConstructor.newInstance(appid);

            Field formatsField = config.getClass().getField("formats");
            // Requests the three formats named here, each resolved on the SDK's format enum by
            // ClassUtils.getEnum.
            formatsField.set(config, EnumSet.of(
                ClassUtils.getEnum("com.five_corp.ad.FiveAdFormat", "W320_H180"),
                ClassUtils.getEnum("com.five_corp.ad.FiveAdFormat", "INTERSTITIAL_LANDSCAPE"),
                ClassUtils.getEnum("com.five_corp.ad.FiveAdFormat", "INTERSTITIAL_PORTRAIT")));
            Field isTestField = config.getClass().getField("isTest");
            isTestField.set(config, enableTestMode);

            Method initializeMethod = Class.forName("com.five_corp.ad.FiveAd").getMethod("initialize", Context.class, config.getClass());
            // initialize is static, hence the null target; it runs on every load, not only the
            // first.
            initializeMethod.invoke(null, context, config);

            Method getSingletonMethod = Class.forName("com.five_corp.ad.FiveAd").getMethod("getSingleton");
            Object singleton = getSingletonMethod.invoke(null);
            Method enableLoadingMethod = Class.forName("com.five_corp.ad.FiveAd").getMethod("enableLoading", boolean.class);
            enableLoadingMethod.invoke(singleton, true);

            boolean hasPostponed = false;

            // The flag flips during the first load, so hasPostponed is true only then.
            if (!sdkInitialized) {
                hasPostponed = true;
                sdkInitialized = true;
            }

            if (hasPostponed) {
                // new Handler() binds to the looper of the thread running loadProcess, so the
                // delayed loadInterstitial runs on that thread.
                delayHandler = new Handler();
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial();
                    }
                }, 3000);
            } else {
                loadInterstitial();
            }
        } catch (NoSuchMethodException | ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchFieldException e) {
            e.printStackTrace();
            return false;
        }
        // true means the SDK setup succeeded; failures inside loadInterstitial, whether immediate
        // or delayed, are only logged.
        return true;
    }

    private void loadInterstitial() {
        try {
            Class<?> interstitialAdClass = Class.forName("com.five_corp.ad.FiveAdInterstitial");
            Constructor<?> interstitialAdConstructor = interstitialAdClass.getConstructor(Activity.class, String.class);
            interstitialAd = interstitialAdConstructor.newInstance(context, adUnitId);
            Method loadAdMethod = Class.forName("com.five_corp.ad.FiveAdInterstitial").getMethod("loadAd");
            loadAdMethod.invoke(interstitialAd);
            Class<?> fiveAdListenerClass = Class.forName("com.five_corp.ad.FiveAdListener");
            InvocationHandler handler = new FiveAdListenerHandler();
            // The proxy routes every listener callback to FiveAdListenerHandler.invoke.
            Object listenerProxy = Proxy.newProxyInstance(fiveAdListenerClass.getClassLoader(), new Class[]{fiveAdListenerClass}, handler);
            Method setAdListenerMethod = interstitialAd.getClass().getMethod("setListener", fiveAdListenerClass);
            setAdListenerMethod.invoke(interstitialAd, listenerProxy);
        } catch (NoSuchMethodException | ClassNotFoundException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.w("not found five classes.");
            e.printStackTrace();
        }
    }

    @Override
    public void startProcess() {
        // Showing needs both the created ad and the LOADED state; otherwise the request is
        // deferred.
        if (interstitialAd != null && adLoaded) {
            try {
                Class<?> interstitialAdClass = Class.forName("com.five_corp.ad.FiveAdInterstitial");
                Method showMethod = interstitialAdClass.getMethod("show");
                showMethod.invoke(interstitialAd);
                listener.onShowInterstitial();
                // Clearing the flag keeps a later LOADED event from showing the ad again.
                showRequested = false;
            } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InvocationTargetException e) {
                errorProcess(e);
                listener.onFailedToReceiveAd();
            }
        } else {
            // interstitialAd初期化前・LOADED前にshowが呼ばれた時
            showRequested = true; // LOADEDイベントを受け取ったタイミングで表示するためのフラグ
        }
    }

    @Override
    public void stopProcess() {
    }

    @Override
    public void finishProcess() {
        // Removing pending callbacks stops a delayed loadInterstitial still waiting out its 3
        // seconds. Nulling interstitialAd makes a later getState call in the handler throw
        // NullPointerException, which the handler catches.
        showRequested = false;
        if (delayHandler != null) {
            delayHandler.removeCallbacksAndMessages(null);
        }
        interstitialAd = null;
    }

    /**
     * OSバージョンのチェック
     */
    @Override
    public boolean checkOSVersion() {
        // ICE_CREAM_SANDWICH(4.0 / API14) 以上で表示可能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) return true;
        return false;
    }

    // onFiveAdLoad では ad の state を取って判断し、LOADED か ERROR 以外の場合はこのイベント上では無視する。
    private class FiveAdListenerHandler implements InvocationHandler {
        private FiveInterstitialMediation mediation = FiveInterstitialMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException{
            try {
                final String methodName = method.getName();
                LogUtils.d(String.format("%s called.", methodName));
                if (methodName.equals("onFiveAdLoad")) {
                    Method getStateMethod = Class.forName("com.five_corp.ad.FiveAdInterstitial").getMethod("getState");
                    // The state is compared by its string form, so only the LOADED and ERROR names
                    // take effect here.
                    final String state = getStateMethod.invoke(mediation.interstitialAd).toString();
                    if ("LOADED".equals(state)) {
                        mediation.adLoaded = true;
                        mediation.listener.onReceiveAd();
                        // adLoaded is already true at this point, so startProcess passes its check
                        // and shows the ad.
                        if (mediation.showRequested) {
                            // インスタンス初期化前にshowされていたら表示する
                            mediation.startProcess();
                        }
                    } else if ("ERROR".equals(state)) {
                        mediation.listener.onFailedToReceiveAd();
                    }
                }
                if (methodName.equals("onFiveAdError")) {
                    // The error code is the second argument and is logged through toString; the
                    // failure is reported even when it is absent.
                    if (null != args && 1 < args.length) {
                        LogUtils.d(String.format("ErrorCode : %s", args[1].toString()));
                    }
                    mediation.listener.onFailedToReceiveAd();
                }
                if (methodName.equals("onFiveAdClick")) {
                    //クリック時のイベント
                    mediation.listener.onOpenUrl();
                }
                if (methodName.equals("onFiveAdClose")) {
                    //広告が閉じた場合
                    mediation.listener.onCloseInterstitial();
                }
                if (methodName.equals("onFiveAdViewThrough")) {
                    //完全に広告を見終わった場合
                    mediation.listener.onCompleteMovieAd();
                }
                if (methodName.equals("onFiveAdReplay")) {
                    //動画がリプレイされた場合
                    mediation.listener.onReplayMovieAd();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}

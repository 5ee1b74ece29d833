/*
 * Loads and shows a Unity Ads reward video, reaching the SDK only through reflection, so any
 * missing class or member ends in a caught exception. loadProcess either calls init with a proxy
 * listener or, when canShow is already true, swaps in that listener, fills the SDK properties with
 * this.context and reports the ad at once. startProcess shows only when canShow is true; otherwise
 * it sets pendingShow, and the next fetch completion or ready load calls startProcess again. SDK
 * callbacks arrive in UnityAdsListenerHandler, which turns each callback name into a listener
 * event.
 */
package com.socdm.d.adgeneration.mediation.reward;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

import com.socdm.d.adgeneration.utils.JsonUtils;
import com.socdm.d.adgeneration.utils.LogUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * pendingShow records a show request made while canShow was false; only startProcess clears it,
 * just before it calls show.
 */
public class UnityAdsMediation extends ADGRewardMediation {
    /**
     * インタースティシャル表示を遅延させる
     */
    private boolean pendingShow = false;

    /**
     * 広告をロードします。
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean loadProcess() {
        // Every reflective failure below, including those thrown by canShowAd and setProperties,
        // ends in onFailedToReceiveAd and a false return.
        try {
            final Class<?> unityAdsClass = Class.forName("com.unity3d.ads.android.UnityAds");
            final Class<?> iUnityAdsListenerClass = Class.forName("com.unity3d.ads.android.IUnityAdsListener");

            // テストモード
            final Method setTestModeMethod = unityAdsClass.getMethod("setTestMode", Boolean.TYPE);
            // setTestMode is static, so the receiver is null; it runs on every load, before either
            // branch.
            setTestModeMethod.invoke(null, this.enableTestMode);

            // 広告ロード時のコールバック
            final Object handlerProxy = createProxyInstance(iUnityAdsListenerClass, new UnityAdsListenerHandler());

            // When canShow is already true, init is not called again; the new proxy replaces the
            // listener so later callbacks reach this instance.
            if (canShowAd()) {
                // ロード済みの場合はリスナーを差し替えて即時通知する
                final Method setListenerMethod = unityAdsClass.getMethod("setListener", iUnityAdsListenerClass);
                setListenerMethod.invoke(null, handlerProxy);

                // The SDK's activity and context fields are pointed at this.context before the ad
                // is reported as received.
                setProperties();

                // invoke listener
                this.listener.onReceiveAd();
                // A show asked for before the ad was ready is replayed here, after onReceiveAd has
                // been sent.
                if (this.pendingShow) {
                    this.startProcess();
                }
            } else {
                // 初回ロード時はSDKを初期化する
                LogUtils.d("first load");
                // this.context is passed as the Activity argument and adId as the String argument;
                // the outcome arrives later through onFetchCompleted or onFetchFailed in the
                // handler.
                final Method init = unityAdsClass.getMethod("init", Activity.class, String.class, iUnityAdsListenerClass);
                init.invoke(null, this.context, this.adId, handlerProxy);
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException | NoSuchFieldException e) {
            // catch
            // ClassNotFoundException  - UnityAds.class or IUnityAdsListener.class or UnityAdsProperties.class
            // NoSuchMethodException - not 'init' or 'setTestMode' or 'setListener' or 'canShow' method or UnityAdsProperties.class constructor
            // IllegalAccessException - no access to a method, field or the UnityAdsProperties.class constructor
            // NoSuchFieldException - UnityAdsProperties.class not has 'BASE_ACTIVITY' or 'APPLICATION_CONTEXT' or 'CURRENT_ACTIVITY'
            // InvocationTargetException - invoked method or UnityAdsProperties.class constructor error
            // InstantiationException - not create UnityAdsProperties.class instance
            this.listener.onFailedToReceiveAd();
            e.printStackTrace();
            LogUtils.w("not found unity ads classes.");
            return false;
        }
        // true means only that the SDK calls were made; whether an ad is ready is reported through
        // the listener.
        return true;
    }

    /**
     * 広告を表示します。
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void startProcess() {
        // Each failure here is only printed: no listener event is sent, and pendingShow keeps the
        // value it had when the exception was thrown.
        try {
            final Class<?> unityAdsClass = Class.forName("com.unity3d.ads.android.UnityAds");

            // zone
            final JSONObject jsonParam = JsonUtils.fromJson(this.param);
            // The zone comes from the "zone" key of this.param and is set on every call, even when
            // the show is deferred; optString does not throw when the key is absent.
            final Method setZoneMethod = unityAdsClass.getMethod("setZone", String.class);
            setZoneMethod.invoke(null, jsonParam.optString("zone"));

            // show is looked up before the canShow check, so a missing show method fails the call
            // even when the show would only be deferred.
            final Method showMethod = unityAdsClass.getMethod("show", Map.class);

            if (canShowAd()) {
                // Cleared before show so that a later onFetchCompleted does not show the ad a
                // second time.
                this.pendingShow = false;
                final Map<String, Boolean> additionalParameters = new HashMap<>();

                // 端末の向きで動画を再生する
                final Field videoUsesDeviceOrientation = unityAdsClass.getDeclaredField("UNITY_ADS_OPTION_VIDEO_USES_DEVICE_ORIENTATION");
                // The option key is read from the SDK's own static constant, and mapping it to
                // true asks for the video to follow the device orientation.
                additionalParameters.put((String) videoUsesDeviceOrientation.get(null), true);
                showMethod.invoke(null, additionalParameters);
            } else {
                // Deferred: onFetchCompleted in the handler, or the next loadProcess that finds
                // canShow true, calls startProcess again.
                this.pendingShow = true;
            }
        } catch (ClassNotFoundException e) {
            // not found UnityAds class
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // invoke error
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            // not found method 'show' or 'setZone' or 'canShow'
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            // no access to 'canShow' or 'show' or 'setZone' or the orientation field
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            // UnityAds.class not has 'UNITY_ADS_OPTION_VIDEO_USES_DEVICE_ORIENTATION'
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void stopProcess() {
        try {
            final Class<?> unityAdsClass = Class.forName("com.unity3d.ads.android.UnityAds");
            final Method hideMethod = unityAdsClass.getMethod("hide");
            // hide is static and takes no arguments; failures are printed only, and no listener
            // event is sent.
            hideMethod.invoke(null);
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            // catch
            // IllegalAccessException - no access to 'hide'
            e.printStackTrace();
        }
    }

    @Override
    public boolean checkOSVersion() {
        // Requires API 19 (KitKat) or later, which the reflective multi-catch blocks need.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;
    }


    /**
     * 広告を表示可能か
     * @return true/false
     */
    private static boolean canShowAd() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Failures are not caught here but thrown to the caller, which decides how to report them;
        // the Boolean result of canShow is unboxed on return.
        final Class<?> unityAdsClass = Class.forName("com.unity3d.ads.android.UnityAds");
        final Method canShowMethod = unityAdsClass.getMethod("canShow");
        return (Boolean) canShowMethod.invoke(null);
    }

    /**
     * IUnityAdsListenerのInvocationHandler
     */
    private class UnityAdsListenerHandler implements InvocationHandler {
        /**
         * Bound to the enclosing instance, so the callbacks read and change its pendingShow and
         * reach its listener.
         */
        private UnityAdsMediation mediation = UnityAdsMediation.this;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            final String methodName = method.getName();

            LogUtils.d(String.format("%s called.", methodName));

            // Dispatch uses only the method name; any name not listed, including Object methods
            // called on the proxy, falls through to the no-op default.
            switch (methodName) {
                case "onFetchCompleted":
                    mediation.listener.onReceiveAd();
                    // Same replay as in loadProcess: a deferred show starts as soon as the fetch
                    // completes.
                    if (mediation.pendingShow) {
                        mediation.startProcess();
                    }
                    break;
                case "onFetchFailed":
                    mediation.listener.onFailedToReceiveAd();
                    break;
                case "onShow":
                    mediation.listener.onShowInterstitial();
                    break;
                case "onHide":
                    mediation.listener.onCloseInterstitial();
                    break;
                case "onVideoStarted":
                    mediation.listener.onShowRewardAd();
                    break;
                case "onVideoCompleted":
                    // The first two arguments are cast to String and boolean; for example
                    // ("coins", false) gives the map {itemKey=coins, skipped=false}.
                    final String itemKey = (String) args[0];
                    final boolean skipped = (boolean) args[1];
                    final Map<String, Object> result = new HashMap<>();
                    result.put("itemKey", itemKey);
                    result.put("skipped", skipped);
                    mediation.listener.onCompleteRewardAd(result);
                    break;
                default:
                    //nop
                    break;
            }
            // null suits the void listener methods; any non-void method called on the proxy also
            // gets null.
            return null;
        }
    }

    /**
     * UnityAdsPropertiesにActivityとContextを設定する
     * @throws ClassNotFoundException
     * @throws NoSuchFieldException
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     * @throws NoSuchMethodException
     */
    private void setProperties() throws ClassNotFoundException, NoSuchFieldException, InstantiationException, IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // A fresh instance is created only as the target for the field writes; getField finds
        // public fields only, inherited ones included.
        final Class<?> propertiesClass = Class.forName("com.unity3d.ads.android.properties.UnityAdsProperties");
        final Constructor<?> propertiesConstructor = propertiesClass.getConstructor();
        final Object propertiesInstance = propertiesConstructor.newInstance();

        final Field baseActivityField = propertiesInstance.getClass().getField("BASE_ACTIVITY");
        final Field applicationContextField = propertiesInstance.getClass().getField("APPLICATION_CONTEXT");
        final Field currentActivityField = propertiesInstance.getClass().getField("CURRENT_ACTIVITY");

        // Both activity fields get separate WeakReferences to this.context, so those entries do
        // not keep it from being collected, while the application context is stored directly.
        baseActivityField.set(propertiesInstance, new WeakReference<>(this.context));
        applicationContextField.set(propertiesInstance, this.context.getApplicationContext());
        currentActivityField.set(propertiesInstance, new WeakReference<>(this.context));
    }
}

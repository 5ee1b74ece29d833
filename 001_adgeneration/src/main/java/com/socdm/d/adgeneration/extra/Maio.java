package com.socdm.d.adgeneration.extra;

import android.app.Activity;

import com.socdm.d.adgeneration.utils.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The library's wrapper of the maio SDK, which MaioMediation reaches by reflection. It forwards
 * each call to the SDK, and each SDK listener event to the {@link MaioListener} method of the same
 * name. The SDK is optional, so it too is reached by reflection; a missing SDK is logged.
 */
public class Maio {
    private static final String SDK = "jp.maio.sdk.android.MaioAds";
    private static final String SDK_LISTENER = "jp.maio.sdk.android.MaioAdsListener";

    private static MaioListener listener;

    public static void setTestMode(boolean testMode) {
        call("setAdTestMode", new Class[]{boolean.class}, testMode);
    }

    public static void setListener(MaioListener maioListener) {
        listener = maioListener;
    }

    public static boolean canshow(String zoneId) {
        return Boolean.TRUE.equals(call("canShow", new Class[]{String.class}, zoneId));
    }

    public static void init(Activity activity, String mediaId) {
        try {
            Class<?> sdkListener = Class.forName(SDK_LISTENER);
            Object forwarder = Proxy.newProxyInstance(sdkListener.getClassLoader(), new Class[]{sdkListener},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            if (listener != null) {
                                MaioListener.class.getMethod(method.getName(), method.getParameterTypes()).invoke(listener, args);
                            }
                            return null;
                        }
                    });
            call("init", new Class[]{Activity.class, String.class, sdkListener}, activity, mediaId, forwarder);
        } catch (ClassNotFoundException e) {
            LogUtils.w("maio SDK not found: " + e);
        }
    }

    public static void show(String zoneId) {
        call("show", new Class[]{String.class}, zoneId);
    }

    private static Object call(String name, Class[] types, Object... args) {
        try {
            return Class.forName(SDK).getMethod(name, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            LogUtils.w("maio SDK call " + name + " failed: " + e);
            return null;
        }
    }
}

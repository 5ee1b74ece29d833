/*
 * Wraps an ad view from an SDK that is reached only through reflection, so no compile-time
 * dependency on it exists. loadProcess builds the view from the context and ad unit id, then
 * attaches a dynamic proxy that implements the SDK's request-listener interface. It adds the view
 * to the layout, and startProcess then calls loadAd on it. The proxy maps the SDK's callbacks onto
 * the inherited listener. Any failure during reflection goes through errorProcess, which also
 * clears adView, so a missing library makes loadProcess return false.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class YahooMediation extends ADGNativeInterfaceChild {

    private View adView;

    @Override
    public boolean checkOSVersion() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean loadProcess()  {
        try {
            Class<?> classYJAdView = Class.forName("jp.co.yahoo.android.ads.YJAdView");
            // The SDK view must offer a public constructor taking a Context and a String.
            Constructor<?> constructor = classYJAdView.getConstructor(Context.class, String.class);
            adView = (View)constructor.newInstance(context, adUnitId);

            Class<?> classAdRequestListener = Class.forName("jp.co.yahoo.android.ads.YJAdRequestListener");
            InvocationHandler listenerHandler = new YJAdListenerHandler();
            // The proxy is created with the interface's own class loader so that the SDK accepts
            // it as a real listener.
            Object adListener = Proxy.newProxyInstance (classAdRequestListener.getClassLoader(),
                    new Class[] { classAdRequestListener },  listenerHandler);

            // The setter is looked up with the exact listener interface as its parameter type.
            Method methodSetListener = adView.getClass().getMethod("setYJAdRequestListener", classAdRequestListener);
            methodSetListener.invoke(adView, adListener);

            layout.addView(adView, new FrameLayout.LayoutParams(width, height));
            // Reached only when every reflective step succeeded; every caught exception falls
            // through to return false after errorProcess.
            return true;

        } catch (ClassNotFoundException e) {
            errorProcess(e);
        } catch (ClassCastException e) {
            errorProcess(e);
        } catch (InstantiationException e) {
            errorProcess(e);
        } catch (IllegalAccessException e) {
            errorProcess(e);
        } catch (IllegalArgumentException e) {
            errorProcess(e);
        } catch (InvocationTargetException e) {
            errorProcess(e);
        } catch (NoSuchMethodException e) {
            errorProcess(e);
        }
        return false;
    }

    @Override
    public void startProcess() {
        try {
            // Relies on the adView set by a successful loadProcess.
            Method method = adView.getClass().getMethod("loadAd");
            method.invoke(adView);
        } catch (IllegalAccessException e) {
            errorProcess(e);
        } catch (IllegalArgumentException e) {
            errorProcess(e);
        } catch (InvocationTargetException e) {
            errorProcess(e);
        } catch (NoSuchMethodException e) {
            errorProcess(e);
        }
    }

    @Override
    public void stopProcess() {

    }

    @Override
    public void finishProcess() {
        try {
            // The NullPointerException catch covers the case where adView was already cleared, for
            // example by errorProcess.
            layout.removeView(adView);
            Method method = adView.getClass().getMethod("destroy");
            method.invoke(adView);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        adView = null;
    }

    @Override
    public void errorProcess(Exception e) {
        super.errorProcess(e);
        // adView is cleared after the parent's handling, so finishProcess later sees null and only
        // logs.
        adView = null;
    }

    private class YJAdListenerHandler implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)  {

            String methodName = method.getName ();
            if (methodName.equals ("onLoaded")) {
                listener.onReceiveAd();
            }
            else if (methodName.equals("onFailed") || methodName.equals("onNotExistAvailableAd")) {
                listener.onFailedToReceiveAd();
            }
            return null;
        }
    }
}

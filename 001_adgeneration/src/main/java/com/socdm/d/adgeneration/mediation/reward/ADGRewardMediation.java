/*
 * Base class for each reward-ad adapter. The wrapper uses the setters to pass in the ad id,
 * context, JSON param, test flag and listener before it calls loadProcess. Each subclass
 * implements loading, showing, stopping and its own OS-version check. createProxyInstance lets a
 * subclass implement an SDK listener interface that it knows only by name at run time.
 */
package com.socdm.d.adgeneration.mediation.reward;

import android.content.Context;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public abstract class ADGRewardMediation {
    protected Context context;
    protected String adId;
    protected String param;
    /**
     * Defaults to false, so adapters read a value even when setEnableTestMode is never called.
     */
    protected Boolean enableTestMode = false;
    protected ADGRewardListener listener;

    public void setCt(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setEnableTestMode(Boolean enableTestMode) {
        this.enableTestMode = enableTestMode;
    }

    public void setListener(ADGRewardListener listener) {
        this.listener = listener;
    }

    abstract public boolean loadProcess();

    abstract public void startProcess();

    abstract public void stopProcess();

    abstract public boolean checkOSVersion();

    public Object createProxyInstance(Class clazz, InvocationHandler handler) {
        // The proxy is defined in the interface's own class loader, and every call on the proxy
        // goes to handler.invoke.
        final ClassLoader loader = clazz.getClassLoader();
        return Proxy.newProxyInstance(loader, new Class[]{clazz}, handler);
    }
}

package com.socdm.d.adgeneration.mediation;

import android.content.Context;
import android.view.ViewGroup;

import com.socdm.d.adgeneration.utils.LogUtils;

/**
 * Base of the mediation children. The owner (ADG) creates a child by class name, fills these
 * fields through the setters, then calls checkOSVersion, loadProcess and startProcess, and
 * stopProcess or finishProcess when it stops or moves on to the next ad.
 */
public abstract class ADGNativeInterfaceChild {
    protected Context context;
    protected ADGNativeInterfaceChildListener listener;
    /** The ad network's unit id for this location. */
    protected String adUnitId;
    /** The network's parameters, a JSON string. */
    protected String param;
    protected ViewGroup layout;
    protected Integer width;
    protected Integer height;
    protected Boolean isInterstitial = false;
    protected Boolean enableTestMode = false;
    /** Hands the network's own native ad objects to the app as they are. */
    protected Boolean usePartsResponse = false;
    protected Boolean trackImpression = false;
    protected Boolean expandFrame = false;
    protected String contentUrl;

    public abstract boolean loadProcess();

    public abstract void startProcess();

    public abstract void stopProcess();

    public abstract void finishProcess();

    public boolean checkOSVersion() {
        return true;
    }

    public void errorProcess(Exception e) {
        LogUtils.w(getClass().getSimpleName() + " failed: " + e);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setListener(ADGNativeInterfaceChildListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setLayout(ViewGroup layout) {
        this.layout = layout;
    }

    public void setSize(Integer width, Integer height) {
        this.width = width;
        this.height = height;
    }

    public boolean isInterstitial() {
        return Boolean.TRUE.equals(isInterstitial);
    }

    public void setEnableTestMode(Boolean enableTestMode) {
        this.enableTestMode = enableTestMode;
    }

    public void setUsePartsResponse(Boolean usePartsResponse) {
        this.usePartsResponse = usePartsResponse;
    }

    public void setTrackImpression(Boolean trackImpression) {
        this.trackImpression = trackImpression;
    }

    public void setExpandFrame(Boolean expandFrame) {
        this.expandFrame = expandFrame;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}

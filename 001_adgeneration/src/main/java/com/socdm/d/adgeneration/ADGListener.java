/*
 * Base class that apps extend to hear ad events. Only onReceiveAd() must be overridden; every
 * other callback does nothing by default. failedLimit sets when InADGListener starts reporting
 * failures as EXCEED_LIMIT.
 */
package com.socdm.d.adgeneration;

import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;

public abstract class ADGListener {

    private int failedLimit;

    public ADGListener() {
        // The default failure limit is 5.
        this(5);
    }

    public ADGListener(int failedLimit) {
        this.failedLimit = failedLimit;
    }

    public int getFailedLimit() {
        return this.failedLimit;
    }

    /**
     * InADGListener copies the limit when it is built, so a change made here after wrapping does
     * not reach that wrapper.
     */
    public void setFailedLimit(int failedLimit) {
        this.failedLimit = failedLimit;
    }

    public abstract void onReceiveAd();

    public void onReceiveAd(Object ad) {
    }

    public void onFailedToReceiveAd(ADGErrorCode code) {
    }

    public void onOpenUrl() {
    }

    /**
     * The ad was clicked. A listener that doesn't override this hears it as onOpenUrl.
     */
    public void onClickAd() {
        onOpenUrl();
    }

    public void onCompleteRewardAd() {
    }

    /**
     * InADGListener still calls these after the coded failure: RECEIVED_FILLER goes to
     * onReceiveFiller, NEED_CONNECTION to onNeedConnection, and any other code to this method.
     */
    @Deprecated
    public void onFailedToReceiveAd() {
    }

    @Deprecated
    public void onNeedConnection() {
    }

    @Deprecated
    public void onReceiveFiller() {
    }

    @Deprecated
    public void onInternalBrowserOpen() {
    }

    @Deprecated
    public void onInternalBrowserClose() {
    }

    @Deprecated
    public void onVideoPlayerStart() {
    }

    @Deprecated
    public void onVideoPlayerEnd() {
    }

}

/*
 * Wraps an app's ADGListener, which may be null, and keeps a LimitCounter that each received ad
 * resets and each failure counts. Failures are passed on with EXCEED_LIMIT in place of the code
 * once the counter reports its limit, followed by the matching deprecated callback. Other
 * callbacks are passed on unchanged.
 */
package com.socdm.d.adgeneration;

import com.socdm.d.adgeneration.ADGConsts.ADGErrorCode;
import com.socdm.d.adgeneration.utils.LimitCounter;

class InADGListener extends ADGListener {

    private ADGListener listener;
    private LimitCounter limitCounter;

    InADGListener(ADGListener listener) {
        // A null listener gives a limit of 0, yet the counter is still built, so count and reset
        // never meet a null.
        int counterLimit = 0;
        if (listener != null) counterLimit = listener.getFailedLimit();
        this.listener = listener;
        this.limitCounter = new LimitCounter(counterLimit);
    }

    @Override
    public void onReceiveAd() {
        this.limitCounter.reset();
        if (this.listener != null) {
            this.listener.onReceiveAd();
        }
    }

    @Override
    public void onReceiveAd(Object ad) {
        this.limitCounter.reset();
        if (this.listener != null) {
            this.listener.onReceiveAd(ad);
        }
    }

    @Override
    public void onFailedToReceiveAd(ADGErrorCode code) {
        // Counts before the null check, so failures are tallied even with no listener.
        this.limitCounter.count();
        if (this.listener != null) {
            boolean limit = limitCounter.isLimit();
            ADGErrorCode errorCode = (limit) ? ADGErrorCode.EXCEED_LIMIT : code;

            this.listener.onFailedToReceiveAd(errorCode);
            // Switches on the substituted code. At the limit, a RECEIVED_FILLER failure therefore
            // reaches onFailedToReceiveAd() instead of onReceiveFiller.
            switch (errorCode) {
                case RECEIVED_FILLER:
                    this.listener.onReceiveFiller();
                    break;
                case NEED_CONNECTION:
                    this.listener.onNeedConnection();
                    break;
                default:
                    this.listener.onFailedToReceiveAd();
                    break;
            }
        }
    }

    public void onFailedToReceiveAdIfNotExceedLimitCallback(ListenerCallback callback) {
        this.limitCounter.count();
        // At the limit, a listener hears only EXCEED_LIMIT and the callback is skipped. Otherwise,
        // and whenever the listener is null, the callback runs in place of any report.
        if (this.listener != null && limitCounter.isLimit()) {
            this.listener.onFailedToReceiveAd(ADGErrorCode.EXCEED_LIMIT);
        } else {
            callback.invoke();
        }
    }

    @Override
    public void onOpenUrl() {
        if (this.listener != null) {
            this.listener.onOpenUrl();
        }
    }

    @Override
    public void onClickAd() {
        if (this.listener != null) {
            // The wrapped listener's own onClickAd decides whether onOpenUrl also fires; the base
            // version calls it.
            this.listener.onClickAd();
        }
    }

    @Override
    public void onCompleteRewardAd() {
        if (this.listener != null) {
            this.listener.onCompleteRewardAd();
        }
    }

    public interface ListenerCallback {
        void invoke();
    }

}

/*
 * Wraps a reward-ad adapter that is picked at run time. The JSON in param names an
 * ADGRewardMediation subclass, which is created reflectively. The wrapper gives it the ad unit id,
 * context, param and test flag, and wires it to a listener that forwards each event to this
 * object's own listener. loadProcess has to run before startProcess, because startProcess does
 * nothing while no adapter is held. stopProcess drops the listener, and finishProcess or
 * errorProcess drop the adapter. checkOSVersion also builds or reuses the adapter, so it leaves
 * mediation set for a later load.
 */
package com.socdm.d.adgeneration.mediation.reward;

import android.annotation.TargetApi;
import android.os.Build;

import com.socdm.d.adgeneration.mediation.ADGNativeInterfaceChild;
import com.socdm.d.adgeneration.utils.JsonUtils;

import java.util.Map;

public class ADGReward extends ADGNativeInterfaceChild {
    /**
     * Null until loadProcess or checkOSVersion creates it, and null again after finishProcess or
     * errorProcess.
     */
    private ADGRewardMediation mediation = null;

    public ADGReward() {
        isInterstitial = true;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean loadProcess() {
        try {
            // The adapter is resolved again on every load, so a changed className in param swaps
            // the adapter and an unchanged one reuses the held instance.
            mediation = createMediation();

            // With no className, or with a class that cannot be created or cast, the load ends
            // with false.
            if(mediation == null) {
                return false;
            }

            mediation.setAdId(adUnitId);
            mediation.setCt(context);
            mediation.setParam(param);
            mediation.setEnableTestMode(enableTestMode);

            // Each callback checks listener for null because stopProcess clears it while the
            // adapter may still report events.
            mediation.setListener(new ADGRewardListener() {

                @Override
                public void onReceiveAd() {
                    if(listener != null) {
                        listener.onReceiveAd();
                    }
                }

                @Override
                public void onFailedToReceiveAd() {
                    if(listener != null) {
                        listener.onFailedToReceiveAd();
                    }
                }

                @Override
                public void onCloseInterstitial() {
                    if(listener != null) {
                        listener.onCloseInterstitial();
                    }
                }

                @Override
                public void onShowInterstitial() {
                    if(listener != null) {
                        listener.onShowInterstitial();
                    }
                }

                @Override
                public void onCompleteRewardAd(Map map) {
                    // A completed reward is reported twice: first as a finished movie, then with
                    // the reward map that the adapter built.
                    if(listener != null) {
                        listener.onCompleteMovieAd();
                        listener.onCompleteRewardAd(map);
                    }
                }

                @Override
                public void onShowRewardAd() {
                    if(listener != null) {
                        listener.onShowRewardAd();
                    }
                }
            });

            // The result is the adapter's own; the ad itself is announced through onReceiveAd, not
            // through this return value.
            return mediation.loadProcess();
        } catch(NoClassDefFoundError e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void startProcess() {
        if(mediation != null) {
            mediation.startProcess();
        }
    }

    @Override
    public void stopProcess() {
        if(mediation != null) {
            mediation.stopProcess();
        }
        // After this, later events from the adapter are dropped by the null checks in the
        // forwarding listener.
        listener = null;
    }

    @Override
    public void finishProcess() {
        // Only the reference is dropped; the adapter is not told to stop.
        mediation = null;
    }


    @Override
    public void errorProcess(Exception e) {
        mediation = null;
    }

    @Override
    public boolean checkOSVersion() {
        // Building the adapter here lets it apply its own minimum API level, and the instance is
        // kept for a later loadProcess that uses the same className.
        mediation = createMediation();
        if(mediation != null) {
            return mediation.checkOSVersion();
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            return true;
        } else {
            return false;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private ADGRewardMediation createMediation() {
        String className = JsonUtils.fromJson(param).optString("className");

        if(className != null && className != "") {
            // For the same class, the held adapter is reused, so per-instance state such as the
            // listenersAdded flag in AdColonyMediation survives.
            if(mediation != null && mediation.getClass().getName().equals(className)) {
                return mediation;
            } else {
                try {
                    // newInstance needs a public no-argument constructor; a class that is not an
                    // ADGRewardMediation fails the cast and yields null.
                    return (ADGRewardMediation) Class.forName(className).newInstance();
                } catch(InstantiationException | IllegalAccessException | ClassNotFoundException | ClassCastException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        } else {
            return null;
        }
    }
}

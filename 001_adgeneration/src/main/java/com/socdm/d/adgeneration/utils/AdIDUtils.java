/*
 * Fetches the advertising ID and its limit-tracking flag once on a background thread and caches
 * them in static fields. initAdIdThread starts the fetch, or marks it finished at once when the
 * services library, the API level or the services app is missing. checkProcess lets a caller wait
 * briefly for that finished flag before being called back. Until a fetch succeeds, the getters
 * return an empty ID and an opt-out of true.
 */
package com.socdm.d.adgeneration.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.IOException;
import java.util.EventListener;

public class AdIDUtils {

    /**
     * These are volatile because the fetch thread writes them and other threads read them.
     */
    private static volatile String adId = "";
    private static volatile boolean adOptOut = true;
    private static volatile boolean finished = false;
    private static boolean googlePlayServicesSet = true;
    /**
     * The handler is bound to the looper of the thread that first loads this class, and the
     * checkProcess callbacks run there.
     */
    private static Handler handler = new Handler();


    public static void initAdIdThread(final Context context) {

        try {
            // Probing the class by name lets the code run without the services library, where
            // later references to it would fail to load.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        } catch (ClassNotFoundException e) {
            finished = true;
            googlePlayServicesSet = false;
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            finished = true;
            return;
        }

        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            finished = true;
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingIdClient.Info adInfo;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    // An empty ID keeps the cached empty default, while the opt-out flag is taken
                    // either way.
                    if (adInfo.getId().length() > 0) {
                        adId = adInfo.getId();
                    }
                    adOptOut = adInfo.isLimitAdTrackingEnabled();
                } catch (NoClassDefFoundError exception) {
                    traceFromException(exception);
                } catch (IOException exception) {
                    traceFromException(exception);
                } catch (GooglePlayServicesRepairableException exception) {
                    traceFromException(exception);
                } catch (GooglePlayServicesNotAvailableException exception) {
                    traceFromException(exception);
                } catch (SecurityException exception) {
                    traceFromException(exception);
                } catch (NullPointerException exception) {
                    traceFromException(exception);
                } finally {
                    // The flag is set on success and on every caught failure, so waiters in
                    // checkProcess stop early.
                    finished = true;
                }
            }
        });
        thread.start();
    }

    public static boolean getGooglePSSet() {
        return googlePlayServicesSet;
    }

    public interface ProcessListener extends EventListener {
        void finishProcess();
    }

    public static void checkProcess(final Context context, final ProcessListener listener) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = 0;
                    // Checks up to ten times with a 10 ms sleep between checks, so the handler
                    // thread waits at most about 100 ms. The listener then runs whether or not the
                    // fetch finished.
                    while (count++ < 10) {
                        if (finished) {
                            break;
                        }
                        Thread.sleep(10);
                    }
                } catch (InterruptedException exception) {
                    traceFromException(exception);
                } finally {
                    listener.finishProcess();
                }
            }
        });
    }

    public static void traceFromException(Throwable throwable) {
        Log.d("ADGAdIDUtils", Log.getStackTraceString(throwable));
    }

    public static boolean isFinished() {
        return finished;
    }

    public static String getAdID() {
        return adId;
    }

    public static boolean getAdOptOut() {
        return adOptOut;
    }
}

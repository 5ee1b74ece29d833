/*
 * Raw AsyncTask that fetches advertising ID info off the UI thread and reports it through an
 * AsyncTaskListener. Caught failures are stored in fields during the background step, and
 * onPostExecute reads them to choose the callback.
 */
package com.socdm.d.adgeneration.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

@Deprecated
public class AdvertisingIdTask extends AsyncTask {

    private Context context;
    private AsyncTaskListener listener;
    private Exception error;
    private boolean failed = false;

    public AdvertisingIdTask(Context context, AsyncTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private AdvertisingIdClient.Info fetchInfo() {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // This call blocks, which is why it runs inside doInBackground.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IllegalStateException e) {
            recordError(e);
        } catch (GooglePlayServicesRepairableException e) {
            recordError(e);
        } catch (IOException e) {
            recordError(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            recordError(e);
        } catch (SecurityException e) {
            recordError(e);
        }

        return adInfo;
    }

    private void recordError(Exception error) {
        this.failed = true;
        this.error = error;
    }

    @Override
    protected void onPostExecute(Object adInfo) {
        if (listener != null) {
            // Success needs a non-null result and no recorded failure, so a null result without a
            // caught exception calls neither method.
            if (adInfo != null && !failed) {
                // The listener receives AdvertisingIdClient.Info typed as Object.
                listener.onSuccess(adInfo);
            } else if (failed && error != null) {
                listener.onError(error);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchInfo();
    }
}

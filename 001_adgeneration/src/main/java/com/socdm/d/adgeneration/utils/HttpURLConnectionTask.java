/*
 * Each instance makes one request: doInBackground records any failure in the error field, and
 * onPostExecute, on the main thread, uses that field to choose between onError and onSuccess. An
 * AsyncTask can be executed only once, so each request needs a new instance.
 */
package com.socdm.d.adgeneration.utils;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs the url and hands the body as a String, or the exception, to the listener on the main
 * thread. An HTTP status other than 200 is an error.
 */
public class HttpURLConnectionTask extends AsyncTask<Object, Void, String> {

    /**
     * This limit applies separately to connecting and to each read, so a stalled host can hold the
     * worker thread for longer than 10 seconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String url;
    private final AsyncTaskListener listener;
    /**
     * Written in doInBackground and read in onPostExecute. When it is set, the result is null and
     * only onError fires.
     */
    private Exception error;

    public HttpURLConnectionTask(String url, AsyncTaskListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Object... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            // Any status other than 200, such as 204 or 404, becomes an IOException, so it goes
            // through the same catch and reaches onError.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + status + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return body.toString("UTF-8");
        } catch (Exception e) {
            error = e;
            return null;
        } finally {
            // The connection is disconnected on both the success path and the failure path.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onPostExecute(String result) {
        // With no listener, the body or the error is dropped.
        if (listener == null) return;
        if (error != null) {
            listener.onError(error);
        } else {
            listener.onSuccess(result);
        }
    }
}

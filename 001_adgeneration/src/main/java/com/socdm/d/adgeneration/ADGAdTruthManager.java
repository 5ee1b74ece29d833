/*
 * Downloads a JavaScript file in the background, runs it in an off-screen WebView and keeps the
 * string its fortyone.collect() call returns as a payload. loadAdTruthJS starts the download.
 * makePayLoad waits up to about three seconds for the script, then loads it into a page. When the
 * page finishes, onPageFinished runs the collect call and stores its result, and the caller's
 * ProcessListener is told through finishProcess, also on a page or SSL error or when no script
 * arrived. prefsJs and lastLoadTime are written by the background fetch and read on the main
 * thread, and a script older than a day is fetched again after each result.
 */
package com.socdm.d.adgeneration;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.socdm.d.adgeneration.utils.AsyncTaskUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.EventListener;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

public class ADGAdTruthManager {
	/**
	 * Body of the downloaded script; an empty string means no script is available yet.
	 */
	private String prefsJs = "";
	/**
	 * Seconds since the epoch of the last non-empty download; zero means never loaded.
	 */
	private long lastLoadTime = 0;
	private ADGAdTruthManager.ProcessListener listener = null;
	private WebView webView = null;
	/**
	 * Guards onPageFinished so collect runs once per makePayLoad call; makePayLoad resets it.
	 */
	private boolean pageLoaded = false;
	private String payLoad = "";
	/**
	 * Created on the constructing thread, so the constructor must run on a thread with a Looper
	 * for nativeCallBack's posts to land there.
	 */
	private Handler handler = new Handler();
	private AsyncTask loadPrefsTask = null;
	private AsyncTask makePayloadTask = null;

	public ADGAdTruthManager(Context context) {
		// Application context keeps the WebView from holding on to a shorter-lived context.
		webView = new WebView(context.getApplicationContext());
		try {
			webView.getSettings().setJavaScriptEnabled(true);
		}
		catch (NullPointerException exc){
		}
		webView.setWebViewClient(new ViewClient(this));
		// The name "Android" is the object the javascript: URL in onPageFinished calls on older
		// platforms.
		webView.addJavascriptInterface(new ADGAdTruthManager.JSInterface(this), "Android");
	}

	public String getPayLoad() {
		// The payload may still be from an earlier run; it is only hidden while no script is
		// loaded.
		if (canGetPayLoad()) {
			return payLoad;
		}
		else {
			return "";
		}
	}

	public boolean canGetPayLoad() {
		if (prefsJs.length() >= 1 && lastLoadTime > 0) {
			return true;
		}
		else {
			return false;
		}
	}

	public void loadAdTruthJS() {

		// A loaded script is not fetched again here; stale scripts are refreshed after each
		// collect result.
		if (!canGetPayLoad()) {
			loadPrefs();
		}
	}

	private void loadPrefs() {
		// Cancels a running fetch first so only one task writes prefsJs at a time.
		AsyncTaskUtils.stop(loadPrefsTask);
		loadPrefsTask = new LoadPrefsJSTask();
		AsyncTaskUtils.execute(loadPrefsTask, new Void[0]);
	}

	public void makePayLoad(ADGAdTruthManager.ProcessListener listener) {
		this.listener = listener;
		// Cleared so the next page load runs collect again.
		pageLoaded = false;
		AsyncTaskUtils.stop(makePayloadTask);
		makePayloadTask = new MakePayloadTask();
		AsyncTaskUtils.execute(makePayloadTask, new Void[0]);
	}

	protected final void release() {
		AsyncTaskUtils.stop(loadPrefsTask);
		AsyncTaskUtils.stop(makePayloadTask);
		loadPrefsTask = null;
		makePayloadTask = null;
		if (webView != null) {
			webView.setWebViewClient(null);
			webView.destroy();
			webView = null;
		}
	}

	private static class JSInterface {
		private final WeakReference<ADGAdTruthManager> managerRef;

		public JSInterface(ADGAdTruthManager manager) {
			// A weak reference keeps the JavaScript bridge from keeping the manager alive.
			this.managerRef = new WeakReference<ADGAdTruthManager>(manager);
		}

		/**
		 * Called on a WebView background thread, so state changes and the listener call are posted
		 * to the handler.
		 */
		@JavascriptInterface
		public void nativeCallBack(final String payload) {
			final ADGAdTruthManager manager = managerRef.get();
			if (manager != null) {
				manager.handler.post(new Runnable() {
					public void run() {
						manager.payLoad = (payload != null) ? payload : "";
						manager.listener.finishProcess();

						// reload the prefs script once it is older than a day
						if (System.currentTimeMillis() / 1000 > manager.lastLoadTime + (60 * 60 * 24)) {
							manager.loadPrefs();
						}
					}
				});
			}
		}
	}

	public static class ViewClient extends WebViewClient {
		private final WeakReference<ADGAdTruthManager> managerRef;

		public ViewClient(ADGAdTruthManager manager) {
			this.managerRef = new WeakReference<ADGAdTruthManager>(manager);
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		public void onPageFinished(WebView view, String url) {
			final ADGAdTruthManager manager = managerRef.get();
			if (manager != null) {
				if (!manager.pageLoaded) {
					manager.pageLoaded = true;
					// evaluateJavascript exists from KitKat on; older versions route the result
					// through the JSInterface bridge.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						manager.webView.evaluateJavascript("fortyone.collect()", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(final String payload) {
								String p = payload;
								// strip the quotes around a JSON string result
								if (p != null && p.length() > 0) {
									// The callback gets the result as JSON, so a string "abc"
									// arrives as "\"abc\"" and is stored as abc; a non-string
									// result is kept as it is.
									String prefix = payload.substring(0, 1);
									String suffix = payload.substring(payload.length() - 1, payload.length());
									if (prefix.equals("\"") && suffix.equals("\"")) {
										p = payload.substring(1, payload.length() - 1);
									}
								}

								manager.payLoad = (p != null) ? p : "";
								manager.listener.finishProcess();

								// reload the prefs script once it is older than a day
								if (System.currentTimeMillis() / 1000 > manager.lastLoadTime + (60 * 60 * 24)) {
									manager.loadPrefs();
								}
							}
						});
					}
					else {
						manager.webView.loadUrl("javascript:Android.nativeCallBack(fortyone.collect())");
					}
				}
			}
		}

		/**
		 * Ends the process with no new payload so the caller is not left waiting.
		 */
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			final ADGAdTruthManager manager = managerRef.get();
			if (manager != null) {
				manager.listener.finishProcess();
			}
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			final ADGAdTruthManager manager = managerRef.get();
			if (manager != null) {
				manager.listener.finishProcess();
			}
		}
	}

	public interface ProcessListener extends EventListener {
		public void finishProcess();
	}

	private class LoadPrefsJSTask extends AsyncTask<Void, Void, Void> {
		private ADGAdTruthManager manager = ADGAdTruthManager.this;

		protected Void doInBackground(Void... values) {
			return fetchPrefs();
		}

		private Void fetchPrefs() {
			DefaultHttpClient httpClient = null;
			try {
				// Cleared first so canGetPayLoad reports false while the download is in progress.
				manager.prefsJs = "";
				HttpParams params = new BasicHttpParams();
				params.setIntParameter("http.connection.timeout", 3000);
				httpClient = new DefaultHttpClient(params);
				HttpGet get = new HttpGet("https://cdn.example/sdk/js/prefs.js");

				BasicResponseHandler responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws for status codes of 300 or more, which the
				// ClientProtocolException catch absorbs and leaves prefsJs empty.
				manager.prefsJs = httpClient.execute(get, responseHandler);
				if (manager.prefsJs.length() >= 1) {
					// Only a non-empty body counts as loaded.
					manager.lastLoadTime = System.currentTimeMillis() / 1000;
				}
			}
			catch (ClientProtocolException ignored) {
			}
			catch (IOException ignored) {
			}
			catch (NullPointerException ignored) {
				manager.prefsJs = "";
			}
			finally {
				if (httpClient != null) {
					// Runs on every path, including the failures, to release the client's
					// connections.
					httpClient.getConnectionManager().shutdown();
				}
			}
			return null;
		}
	}

	private class MakePayloadTask extends AsyncTask<Object, Object, Void> {
		private ADGAdTruthManager manager = ADGAdTruthManager.this;
		protected Void doInBackground(Object... params) {
			return awaitPayLoad();
		}

		// waits up to about 3 seconds for the prefs script to be loaded
		private Void awaitPayLoad() {
			try {
				int count = 0;
				// Checks up to 30 times with 100 ms sleeps, about 3 seconds, and leaves early once
				// the script is ready.
				while (count++ < 30 && !manager.canGetPayLoad()) {
					Thread.sleep(100);
				}
			} catch (InterruptedException ignored) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread; without a script the caller is told at once and no page is
			// loaded.
			if (!manager.canGetPayLoad()) {
				manager.listener.finishProcess();
				return;
			}

			// The script runs as the page loads, so onPageFinished can then call its collect
			// function.
			String html = "<html><body><script type=\"text/javascript\">" + manager.prefsJs + "</script></body></html>";
			try {
				manager.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			}
			catch (NullPointerException exc) {
				manager.listener.finishProcess();
			}
		}
	}
}

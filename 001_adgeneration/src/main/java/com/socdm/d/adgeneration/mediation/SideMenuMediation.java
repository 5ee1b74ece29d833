/*
 * Shows a side-menu HTML ad in a WebView. loadProcess prepares the view, fetches JSON for the unit
 * id asynchronously, wraps the returned ad markup in a minimal page, attaches the view to the
 * layout and notifies the listener. A beacon page loads in a separate WebView that is not added to
 * the layout, once startProcess has run and a valid response exists; whichever happens last
 * triggers it. Navigations from the ad and its popups go to an external ACTION_VIEW activity, and
 * finishProcess stops and destroys both views.
 */
package com.socdm.d.adgeneration.mediation;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.socdm.d.adgeneration.ADGResponse;
import com.socdm.d.adgeneration.utils.AsyncTaskListener;
import com.socdm.d.adgeneration.utils.AsyncTaskUtils;
import com.socdm.d.adgeneration.utils.HttpURLConnectionTask;
import com.socdm.d.adgeneration.utils.JsonUtils;

import org.json.JSONObject;

public class SideMenuMediation extends ADGNativeInterfaceChild {

  private HttpURLConnectionTask httpTask = null;

  private ADGResponse response = null;

  private WebView webView = null;
  private WebView beaconView = null;

  private boolean beaconPending = false;
  /**
   * Set by startProcess so that a response arriving later fires the beacon itself.
   */
  private boolean started = false;

  @Override
  public boolean checkOSVersion() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean loadProcess() {
    webView = new WebView(context);
    webView.setHorizontalScrollBarEnabled(false);
    webView.setVerticalScrollBarEnabled(false);
    webView.clearCache(true);
    webView.getSettings().setSupportMultipleWindows(true);
    webView.getSettings().setJavaScriptEnabled(true);
    // From Jelly Bean on, scripts on file URLs get no access to other file URLs or to other
    // origins.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
      webView.getSettings().setAllowFileAccessFromFileURLs(false);
    }
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    webView.setWebViewClient(new MyWebViewClient());
    webView.setWebChromeClient(new MyWebChromeClient());

    String uri = "https://ssl.adserver.example/adsv/v1?posall=sidemenu&t=json2&id=" + adUnitId;
    httpTask = new HttpURLConnectionTask(uri, new AsyncTaskListener() {
      public void onSuccess(String result) {
        try {
          JSONObject json = JsonUtils.fromJson(result);
          response = new ADGResponse(json);

          // An invalid response releases the prepared view before failure is reported, so nothing
          // is left attached.
          if (response.isInvalidResponse()) {
            finishProcess();
            listener.onFailedToReceiveAd();
            return;
          }

          String resultHtml = new StringBuilder()
              .append("<html>")
              .append("<head>")
              .append("<style>* {margin:0;padding:0;} a img {display:block;width: 100%;height:auto;max-width:100%;max-height:100%;}</style>")
              .append("<meta name=\"viewport\" content=\"width=device-width\" />")
              .append("</head>")
              .append("<body>")
              .append(response.getAd())
              .append("</body>")
              .append("</html>")
              .toString();
          webView.loadDataWithBaseURL("", resultHtml, "text/html", "UTF-8", "");
          layout.addView(webView, new FrameLayout.LayoutParams(width, height));
          // If startProcess already ran, the beacon fires now; otherwise startProcess fires it
          // later.
          if (started) {
            callBeacon();
          }
          listener.onReceiveAd();
        } catch (NullPointerException e) {
          listener.onFailedToReceiveAd();
        }
      }

      @Override
      public void onError(Exception e) {
        e.printStackTrace();
        listener.onFailedToReceiveAd();
      }

      @Override
      public void onSuccess(Object result) {
        onSuccess((String) result);
      }
    });
    AsyncTaskUtils.execute(httpTask, new String[0]);
    return true;
  }

  private class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      if (URLUtil.isValidUrl(url)) {
        listener.onOpenUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      }
      return true;
    }
  }

  private class MyWebChromeClient extends WebChromeClient {
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
      boolean result = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
      if (!isDialog) {
        WebView webPopupView = new WebView(view.getContext());
        webPopupView.setWebViewClient(new MyWebViewClient());
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webPopupView);
        resultMsg.sendToTarget();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          result = true;
        }
      }
      return result;
    }
  }

  @Override
  public void startProcess() {
    started = true;
    callBeacon();
  }

  @Override
  public void stopProcess() {
  }

  /**
   * Can run repeatedly: null checks skip views already released. Clearing beaconView lets a later
   * callBeacon create a new beacon view.
   */
  @Override
  public void finishProcess() {
    if (webView != null) {
      layout.removeView(webView);
      stopWebView(webView);
    }
    if (beaconView != null) {
      stopWebView(beaconView);
    }
    webView = null;
    beaconView = null;
  }

  @Override
  public void errorProcess(Exception e) {
    super.errorProcess(e);
    this.finishProcess();
  }

  /**
   * Acts at most once while beaconView is set. It needs started, a valid response and no existing
   * beaconView.
   */
  public void callBeacon() {
    if (started && beaconView == null && response != null && !response.isInvalidResponse()) {
      beaconView = new WebView(context);
      beaconView.loadDataWithBaseURL("", response.getBeacon(), "text/html", "UTF-8", "");
      beaconPending = false;
    }
  }

  /**
   * Exceptions from stopping or destroying are printed and swallowed, so finishProcess still
   * releases the other view.
   */
  private static void stopWebView(WebView view) {
    try {
      view.stopLoading();
      view.destroy();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

/*
 * Chrome client shared by the ad WebViews, with subclasses supplying the WebViewClient. When a
 * page asks for a new window, a fresh WebView using that client is sent back through the transport
 * message, so navigation in the new window gets the same URL handling. Console messages are logged
 * under the tag "ADG" and reported as handled.
 */
package com.socdm.d.adgeneration;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

abstract class SharedWebChromeClient extends WebChromeClient {
  abstract public WebViewClient getWebViewClient();

  @Override
  public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    WebView newWebView = new WebView(view.getContext());
    newWebView.setWebViewClient(this.getWebViewClient());
    WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
    transport.setWebView(newWebView);
    resultMsg.sendToTarget();
    boolean ret = super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    // From API 19 on, the window request is reported as handled whatever super returned.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      ret = true;
    }
    return ret;
  }

  @SuppressLint("NewApi")
  @Override
  public boolean onConsoleMessage(ConsoleMessage cm) {
    Log.d("ADG",
        cm.message() + " -- From line " + cm.lineNumber() + " of "
        + cm.sourceId());
    return true;
  }
}

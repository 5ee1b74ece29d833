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

  /**
   * Answers a new-window request with a fresh WebView using the subclass's client, handed back
   * through the transport message. That view is not added to any layout here. From API 19, true is
   * returned whatever the superclass says.
   */
  @Override
  public boolean onCreateWindow(WebView v, boolean iD, boolean iG, Message g) {
    WebView newWv = new WebView(v.getContext());
    newWv.setWebViewClient(this.getWebViewClient());
    WebView.WebViewTransport t = (WebView.WebViewTransport) g.obj;
    t.setWebView(newWv);
    g.sendToTarget();
    boolean ret = super.onCreateWindow(v, iD, iG, g);
    if (Build.VERSION.SDK_INT >= 19) {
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
    // true marks the message handled once it is logged under "ADG".
    return true;
  }
}

/*
 * Connects page JavaScript to native code: it is registered on a DCWebView under the global name
 * _dcloud, and each exec call is handed to that web view's execScript.
 */
package io.dcloud.base.ui;

import android.webkit.JavascriptInterface;

/**
 * 页面调用原生的JS接口
 */
public class ReceiveJSValue {

  public static final String JS_INTERFACE_NAME = "_dcloud";

  private final DCWebView webView;

  ReceiveJSValue(DCWebView webView) {
    this.webView = webView;
  }

  public static void addJavascriptInterface(DCWebView webView) {
    // The object is kept in the web view's receiveJsValue field as well as registered.
    webView.receiveJsValue = new ReceiveJSValue(webView);
    webView.addJavascriptInterface(webView.receiveJsValue, JS_INTERFACE_NAME);
  }

  @JavascriptInterface
  public String exec(String service, String action, String callbackId, boolean async) {
    // WebView calls this on its JavaScript bridge thread rather than the UI thread; the string
    // returned goes back to the page as exec's result.
    return webView.execScript(service, action, callbackId, async);
  }
}

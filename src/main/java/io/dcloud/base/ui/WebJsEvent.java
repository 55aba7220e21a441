/*
 * Passes every page title that WebView receives to DCWebView.setPageTitle.
 */
package io.dcloud.base.ui;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebJsEvent extends WebChromeClient {

  private final DCWebView webView;

  public WebJsEvent(DCWebView webView) {
    this.webView = webView;
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
    webView.setPageTitle(title);
  }
}

/*
 * Reacts to a finished page load by restoring the page title and then running the script that
 * DCWebView supplies in the page.
 */
package io.dcloud.base.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class DCWebViewClient extends WebViewClient {

  private final DCWebView webView;

  public DCWebViewClient(DCWebView webView) {
    this.webView = webView;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    webView.restorePageTitle();
    // Runs after every finished load, because each new page starts without the injected script.
    webView.executeScript(webView.obtainPrePlusreadyJs());
  }
}

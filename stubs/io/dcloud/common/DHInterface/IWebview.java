package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.webkit.WebView;

/** Stand-in for the web-app runtime's webview interface: the members its callers use. */
public interface IWebview {
    void executeScript(String script);

    IFrameView obtainFrameView();

    Activity getActivity();

    WebView obtainWebview();

    String getWebviewProperty(String key);

    void setWebviewProperty(String key, String value);
}

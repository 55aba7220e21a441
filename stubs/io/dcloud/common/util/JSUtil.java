/*
 * Builds a plus.bridge.callbackFromNative call; string messages are JSON-quoted, objects inserted
 * as their JSON text.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONObject;

/** Stand-in for the web-app runtime's callback helper: runs the callback script in the webview. */
public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 2;

    public static void execCallback(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        execCallbackScript(webview, callbackId, JSONObject.quote(message), status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        execCallbackScript(webview, callbackId, String.valueOf(message), status, keepCallback);
    }

    private static void execCallbackScript(IWebview webview, String callbackId, String message, int status, boolean keepCallback) {
        webview.executeScript("plus.bridge.callbackFromNative(" + JSONObject.quote(callbackId) + ", {status:" + status
                + ", message:" + message + ", keepCallback:" + keepCallback + "});");
    }
}

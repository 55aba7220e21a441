/*
 * Declares only abstract members; a subclass supplies every free-traffic behaviour.
 */
package io.dcloud.appstream.js;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/** Stand-in for the web-app runtime's free-traffic feature type, which pages call through. */
public abstract class BaseTrafficFree {
    public abstract void freetrafficRequest(IWebview webview, JSONArray array);

    public abstract void freetrafficBind(IWebview webview, JSONArray array);

    public abstract void freetrafficRelease(IWebview webview, JSONArray array);

    public abstract void freetrafficInfo(IWebview webview, JSONArray array);

    public abstract boolean freetrafficIsValid(IWebview webview, JSONArray array);

    public abstract void checkTrafficFreeInterface();

    public abstract void onStateChange(int state, int code);
}

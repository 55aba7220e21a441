/*
 * Robolectric tests that drive a DCWebView inside a launched PageView and read its effects through
 * ShadowWebView and the static recording manager from StreamAppFeatureImpl.getMgr(). They check
 * five behaviours: the JavaScript bridge forwards calls as FeatureMgr events, scripts load as
 * javascript: URLs, titles are kept per URL, and the back key, forced reload and pull-up checks
 * behave as expected. They also check that construction sets the user agent and, on API 16, drops
 * three named interfaces. The manager is static and shared, so launch() clears its events after
 * each launch, and idle() is called wherever the test needs work on the main looper done before it
 * asserts.
 */
package io.dcloud.base.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import io.dcloud.appstream.js.StreamAppFeatureImpl;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.util.BaseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import host.Apps;
import standin.AssistantStandIn;

@RunWith(RobolectricTestRunner.class)
public class DCWebViewTest {
    private PageView page;
    private DCWebView webView;
    private ShadowWebView shadow;
    /**
     * Static and shared with the code under test, so it still holds earlier tests' events until
     * launch() clears them.
     */
    private StreamAppFeatureImpl.RecordingMgr mgr = StreamAppFeatureImpl.getMgr();

    @Before
    public void launch() {
        // The cast on the next line requires the launched activity's content to hold a PageView as
        // its first child; anything else fails every test with ClassCastException.
        ViewGroup content = Apps.launch(new Intent(), new AssistantStandIn()).get().findViewById(android.R.id.content);
        page = (PageView) content.getChildAt(0);
        webView = page.webView;
        shadow = shadowOf(webView);
        // Cleared after the launch so that event indices in each test count only that test's own
        // calls.
        mgr.events.clear();
    }

    private static void idle() {
        // Runs every task posted to the main looper, so work the code posts there, for example
        // through MessageHandler.sendMessage, is done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCallsNativeThroughTheJavascriptInterface() {
        ReceiveJSValue bridge = (ReceiveJSValue) shadow.getJavascriptInterface(ReceiveJSValue.JS_INTERFACE_NAME);
        // A synchronous call returns the string "null" and records at once: FeatureMgr event 1
        // with the webview, the service name lower-cased, and the raw args and callback id.
        assertEquals("null", bridge.exec("Payment", "[\"request\"]", "cb1", false));
        Object[] event = mgr.events.get(0);
        assertEquals(IMgr.MgrType.FeatureMgr, event[0]);
        assertEquals(1, event[1]);
        assertArrayEquals(new Object[]{webView, "payment", "[\"request\"]", "cb1"}, (Object[]) event[2]);

        // An asynchronous call returns null and records nothing until the main looper is idled;
        // the event recorded then carries "geolocation".
        assertNull(bridge.exec("Geolocation", "[]", "cb2", true));
        assertEquals(1, mgr.events.size());
        idle();
        assertEquals("geolocation", ((Object[]) mgr.events.get(1)[2])[1]);
    }

    @Test
    public void scriptsLoadAsJavascriptUrls() {
        // idle() runs before the check, and the loaded URL is the script with javascript: in
        // front.
        webView.executeScript("alert(1)");
        idle();
        assertEquals("javascript:alert(1)", shadow.getLastLoadedUrl());
        // execute is checked without idle() and keeps the given text unchanged, prefix and all.
        webView.execute("javascript:done()");
        assertEquals("javascript:done()", shadow.getLastLoadedUrl());
    }

    @Test
    public void titlesAreKeptPerUrl() {
        // Each title is stored against the URL loaded when it arrives: after b.html takes its own
        // title, loading a.html again and finishing it puts "Page A" back in the title view.
        webView.loadUrl("http://apps.example/a.html");
        shadow.getWebChromeClient().onReceivedTitle(webView, "Page A");
        assertEquals("Page A", page.titleView.getText().toString());
        webView.loadUrl("http://apps.example/b.html");
        shadow.getWebChromeClient().onReceivedTitle(webView, "Page B");
        webView.loadUrl("http://apps.example/a.html");
        shadow.getWebViewClient().onPageFinished(webView, "http://apps.example/a.html");
        assertEquals("Page A", page.titleView.getText().toString());
        Object[] prePlusready = mgr.events.get(0);
        assertEquals(IMgr.MgrType.FeatureMgr, prePlusready[0]);
        assertEquals(2, prePlusready[1]);
    }

    @Test
    public void backKeyReloadAndPullUp() {
        webView.loadUrl("http://apps.example/a.html");
        // WebView hands keys to its provider, which Robolectric leaves out: the listener is called as View would.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // The same up event is sent twice; only an up event while the shadow can go back is
        // consumed.
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        shadow.setCanGoBack(false);
        // With nothing to go back to, the key is not consumed.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, backUp));
        shadow.setCanGoBack(true);
        // A down event is not consumed even when going back is possible; only the up event calls
        // goBack, exactly once.
        assertFalse(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, backUp));
        assertEquals(1, shadow.getGoBackInvocations());

        webView.executeScript("x()");
        webView.forceReload("http://apps.example/a.html");
        assertEquals("http://apps.example/a.html", shadow.getLastLoadedUrl());
        assertTrue(webView.reloading);

        // Robolectric's webview has no content: the bottom is at 0.
        assertFalse(webView.isReadyForPullUp(-1));
        // At position 0 the first check answers true and an identical second check answers false;
        // -1 does not qualify.
        assertTrue(webView.isReadyForPullUp(0));
        assertFalse(webView.isReadyForPullUp(0));
    }

    @Test
    public void userAgentNamesTheHelperHosts() {
        try {
            BaseInfo.sQihooLifeHelper = true;
            // Each of the two BaseInfo host flags, set alone, gives a new webview whose user agent
            // ends in the same Html5Plus suffix.
            DCWebView life = new DCWebView(webView.getContext(), mgr);
            assertTrue(life.getSettings().getUserAgentString().endsWith(" Html5Plus/1.0 examplecorp"));
            BaseInfo.sQihooLifeHelper = false;
            BaseInfo.sForQihooHelper = true;
            DCWebView helper = new DCWebView(webView.getContext(), mgr);
            assertTrue(helper.getSettings().getUserAgentString().endsWith(" Html5Plus/1.0 examplecorp"));
        } finally {
            // Resets the flag so later tests see it off.
            BaseInfo.sForQihooHelper = false;
        }
    }

    /**
     * DCWebView's constructor calls removeJavascriptInterface before the anonymous subclass's own
     * fields are initialised, so the override records into this static list instead; only that
     * override writes it.
     */
    static final List<String> removedInterfaces = new ArrayList<String>();

    @Test
    public void webViewsOfApi11To16DropTheUnsafeInterfaces() {
        int sdk = Build.VERSION.SDK_INT;
        // Forces the reported API level to 16 for one construction; the finally block restores the
        // real value so other tests in the same runtime are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
        try {
            new DCWebView(webView.getContext(), mgr) {
                @Override
                public void removeJavascriptInterface(String name) {
                    removedInterfaces.add(name);
                }
            };
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // On API 16 exactly these three names are removed, in this order.
        assertEquals(Arrays.asList("searchBoxJavaBridge_", "accessibility", "accessibilityTraversal"), removedInterfaces);
    }
}

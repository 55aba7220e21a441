/*
 * Checks how StreamAppListActivity chooses between the normal page launch and the stream-app path,
 * and what each path does to the assistant binding, the web view and the local proxy. Every launch
 * goes through Apps.launch with a fresh AssistantStandIn. A normal launch loads a page, binds the
 * assistant, installs QihooTrafficFree and opens the proxy on loopback. A stream launch, chosen by
 * any of four intent forms naming an app id, records the id, skips the bind and sets
 * streamDestroyed on destroy.
 */
package io.dcloud.appstream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import com.qihoo.appstore.plugin.streamapp.QHPushHelper;
import com.qihoo.appstore.utils.traffic.TrafficProxy;
import com.qihoo.life.wxapi.WXEntryActivity;

import io.dcloud.appstream.js.StreamAppFeatureImpl;
import io.dcloud.base.ui.DCWebView;
import io.dcloud.base.ui.PageView;
import io.dcloud.feature.qihoo.traffic.QihooTrafficFree;
import io.dcloud.feature.qihoo.traffic.TrafficHolder;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import host.Apps;
import standin.AssistantStandIn;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Valid only for normal launches, where the content view's first child is a PageView; any
     * other layout makes the cast throw.
     */
    static DCWebView webViewOf(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((PageView) content.getChildAt(0)).webView;
    }

    static ActivityController<StreamAppListActivity> launch(Intent intent) {
        return Apps.launch(intent, new AssistantStandIn());
    }

    @Test
    public void normalLaunchShowsPageBindsAssistantAndStartsProxy() throws Exception {
        ActivityController<StreamAppListActivity> controller = launch(new Intent());
        StreamAppListActivity activity = controller.get();
        DCWebView webView = webViewOf(activity);

        // An empty intent loads the default page, and the user agent gains the Html5Plus suffix.
        assertEquals("http://apps.example/html/zsbeta/dclouddemo.html", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" Html5Plus/1.0"));
        // A non-negative version code shows the assistant is bound; 3 is what this setup reports.
        assertEquals(3, QHPushHelper.getVersionCode());
        assertTrue(TrafficHolder.getInstance().getBaseTrafficFree() instanceof QihooTrafficFree);
        ServerSocket proxy = TrafficProxy.getInstance().getHost();
        assertEquals("127.0.0.1", proxy.getInetAddress().getHostAddress());
        // Connecting proves the proxy is listening, not merely created.
        new Socket("127.0.0.1", proxy.getLocalPort()).close();

        // A new intent with a url reloads the same web view instead of building another activity.
        controller.newIntent(new Intent().putExtra("url", "http://apps.example/other.html"));
        assertEquals("http://apps.example/other.html", shadowOf(webView).getLastLoadedUrl());

        // Clearing events first makes index 0 the forwarded result, whose third element holds the
        // call's arguments.
        StreamAppFeatureImpl.getMgr().events.clear();
        Intent result = new Intent("picked");
        // onActivityResult is protected, so it is called by reflection with explicit parameter
        // types.
        ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 7),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, result));
        assertArrayEquals(new Object[]{activity, 7, Activity.RESULT_OK, result},
                (Object[]) StreamAppFeatureImpl.getMgr().events.get(0)[2]);

        controller.destroy();
        // Destroy must release exactly one service connection, after which the version code falls
        // back to -1.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertEquals(-1, QHPushHelper.getVersionCode());
    }

    @Test
    public void givenUrlWithoutAppIdIsANormalLaunch() {
        // A url whose query carries no appid stays a normal launch.
        StreamAppListActivity activity = launch(new Intent().putExtra("url", "http://apps.example/page.html?x=1")).get();
        assertEquals("http://apps.example/page.html?x=1", shadowOf(webViewOf(activity)).getLastLoadedUrl());
        assertNull(activity.streamAppId);
    }

    /**
     * A stream launch must store the id, copy it into the intent's "appid" extra, leave coreProxy
     * unset and mark itself destroyed on destroy.
     */
    private static void assertStreamLaunch(Intent intent, String appid) {
        ActivityController<StreamAppListActivity> controller = launch(intent);
        StreamAppListActivity activity = controller.get();
        assertEquals(appid, activity.streamAppId);
        assertEquals(appid, activity.getIntent().getStringExtra("appid"));
        assertNull(activity.coreProxy);
        controller.destroy();
        assertTrue(activity.streamDestroyed);
    }

    @Test
    public void streamLaunchesTakeTheStreamPath() {
        assertStreamLaunch(new Intent().putExtra("short_cut_appid", "H5A"), "H5A");
        assertStreamLaunch(new Intent().putExtra("appid", "H5B"), "H5B");
        assertStreamLaunch(new Intent().putExtra("url", "http://apps.example/s.html?appid=H5C"), "H5C");
        assertStreamLaunch(new Intent(Intent.ACTION_VIEW, Uri.parse("streamapp://H5D/index")), "H5D");
        // None of these launches bound the assistant.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void newIntentNamingAnAppIdTurnsToTheStreamPath() {
        ActivityController<StreamAppListActivity> controller = launch(new Intent());
        // The id is taken from the new intent even though the activity started on the normal path.
        controller.newIntent(new Intent().putExtra("url", "http://apps.example/s.html?appid=H5E"));
        assertEquals("H5E", controller.get().streamAppId);
        // The launch stays a normal one: destroy still unbinds the assistant.
        controller.destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertFalse(controller.get().streamDestroyed);
    }

    @Test
    public void wxEntryActivityOpens() {
        // Only create is run; the activity must already be finishing by then.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void proxyChangeBroadcastStartsTheProxyAgain() throws Exception {
        TrafficProxy proxy = TrafficProxy.getInstance();
        proxy.start();
        int port = proxy.getHost().getLocalPort();
        proxy.stop();
        // stop may close the socket after returning, so this polls for up to 2 s before asserting.
        for (int i = 0; i < 100 && !proxy.getHost().isClosed(); i++) Thread.sleep(20);
        assertTrue(proxy.getHost().isClosed());

        // The proxy-change broadcast must reopen the host, and the port is read from the new host
        // because it may differ from the old one.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.intent.action.PROXY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proxy.getHost().isClosed());
        new Socket("127.0.0.1", proxy.getHost().getLocalPort()).close();
    }
}

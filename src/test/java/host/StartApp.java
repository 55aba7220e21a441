/*
 * Runs the app for manual use and prints what happens instead of asserting. Unlike Carrier.launch,
 * it neither resets the carrier nor clears preferences. It wires the control interface and the
 * assistant binding itself, then builds the activity from an intent assembled from system
 * properties. Stream launches print only the app id. Normal launches print the page, the user
 * agent, the assistant state and the proxy port, and may bind a number. Finally it keeps the main
 * looper turning for start.seconds.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.appstore.plugin.streamapp.QHPushHelper;
import com.qihoo.appstore.utils.traffic.TrafficProxy;
import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;

import io.dcloud.appstream.StreamAppListActivity;
import io.dcloud.base.ui.PageView;
import io.dcloud.feature.qihoo.traffic.QihooTrafficFree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AssistantStandIn;
import standin.CarrierStandIn;

/**
 * The start, not a test (surefire's default run skips it): launches StreamAppListActivity under
 * Robolectric with the assistant's stand-in registered for QHPushHelper's bind intent, and prints
 * what the launch shows. The carrier's stand-in (API, portal, control switch) is up too.
 * System properties: start.url, start.appid, start.data (a streamapp:// uri) for the launch intent;
 * start.bind, a phone number to bind through the page API (the code is read from the stand-in's
 * "SMS"); start.seconds to stay up so that a client can use the proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CarrierStandIn carrier = CarrierStandIn.start();
        QihooTrafficFree.QIHOO_TRAFFIC_CONTROL_INTERFACE = CarrierStandIn.CONTROL_URL;
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                AssistantStandIn.bindIntent(), AssistantStandIn.COMPONENT, new AssistantStandIn());

        Intent intent = new Intent();
        // Each property is optional; with none set the intent is empty, which LaunchTest shows to
        // be a normal launch.
        if (System.getProperty("start.url") != null) intent.putExtra("url", System.getProperty("start.url"));
        if (System.getProperty("start.appid") != null) intent.putExtra("appid", System.getProperty("start.appid"));
        if (System.getProperty("start.data") != null) intent.setData(Uri.parse(System.getProperty("start.data")));

        StreamAppListActivity activity = Robolectric.buildActivity(StreamAppListActivity.class, intent).setup().get();
        // Idling lets the service bind and posted page work finish before anything is read and
        // printed.
        shadowOf(Looper.getMainLooper()).idle();

        // A non-null streamAppId marks the stream path, so the page-view lookup below is only done
        // for normal launches.
        if (activity.streamAppId != null) {
            System.out.println("stream app launched: appid " + activity.streamAppId);
        } else {
            // Assumes the content view's first child is a PageView, as LaunchTest.webViewOf does.
            WebView webView = ((PageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).webView;
            System.out.println("page: " + shadowOf(webView).getLastLoadedUrl());
            System.out.println("user agent: " + webView.getSettings().getUserAgentString());
            int version = QHPushHelper.getVersionCode();
            // A negative version code means the assistant is not bound; LaunchTest sees 3 while
            // bound and -1 after unbinding.
            System.out.println("assistant service: " + (version < 0 ? "not bound" : "bound, version code " + version));
            System.out.println("local proxy: 127.0.0.1:" + TrafficProxy.getInstance().getHost().getLocalPort());
            String phone = System.getProperty("start.bind");
            if (phone != null) {
                Object[] bound = Carrier.bind(carrier, phone);
                // Status 1 is success; any other status prints the callback message instead.
                System.out.println("bind " + phone + ": " + (Integer.valueOf(1).equals(bound[0]) ? "bound, portal "
                        + TrafficFreeHelper.getPortalDomain() : "failed " + bound[1]));
            }
        }

        // With start.seconds unset, the default of 0 puts until at now, so the loop is skipped.
        // For example, 30 gives 30000 ms of idling in 100 ms steps.
        long until = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 0L);
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
    }
}

/*
 * Checks that the local proxy sends plain HTTP through the carrier's free-traffic portal once a
 * phone is bound, and that it falls back to going direct. Each test binds a phone, sends a raw
 * request to TrafficProxy's listening port with the Host header naming a local origin that echoes
 * method, target and body, and then counts portal requests and connections. Portal answers such as
 * 802, 811 and 815 must disable the proxy for a while, stop it, or be reported to the page through
 * the feature manager.
 */
package com.qihoo.appstore.utils.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qihoo.appstore.utils.traffic.socket.HttpRequest;
import com.qihoo.appstore.utils.traffic.socket.SimpleHttpSocketPool;
import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;
import com.qihoo.appstore.utils.user.ApplicationData;
import com.qihoo.appstore.utils.user.BaoHeOnlyPref;

import io.dcloud.appstream.js.StreamAppFeatureImpl;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import host.Carrier;
import host.Origin;
import standin.CarrierStandIn;

@RunWith(RobolectricTestRunner.class)
public class FreeRouteTest {
    private static final String PHONE = "13800138000";
    private CarrierStandIn carrier;
    private Origin origin;

    @Before
    public void bind() throws Exception {
        carrier = Carrier.launch();
        Carrier.bind(carrier, PHONE);
        // Clears manager events so that events.get(0) is this test's report, and empties the free
        // socket pool so that a connection from an earlier test cannot spoil the count of one
        // portal connection.
        StreamAppFeatureImpl.getMgr().events.clear();
        ((SimpleHttpSocketPool) HttpRequest.pool).clearFreePoolSocket();
        // The echo reply lets each test read back what the origin received, for example "POST
        // /form a=b".
        origin = new Origin(req -> Origin.ok(req.method + " " + req.target() + " " + req.text()));
    }

    @After
    public void closeOrigin() throws Exception {
        origin.close();
    }

    /**
     * Sends an origin-form request whose Host is the origin; for a body "a=b" it adds
     * Content-Length: 3, and a null body sends headers only.
     */
    private String request(String method, String path, String body) throws Exception {
        int proxyPort = TrafficProxy.getInstance().getHost().getLocalPort();
        return ProxyTest.body(Origin.exchange(proxyPort, method + " " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + origin.port()
                + "\r\n" + (body == null ? "" : "Content-Length: " + body.length() + "\r\n") + "\r\n" + (body == null ? "" : body)));
    }

    private static String pref(String key) {
        return BaoHeOnlyPref.getStringSetting(key, null);
    }

    private void assertStateReported(int state, int code) {
        // The third argument of the first event is taken as script text and must contain, for
        // example, {state:811,code:-16}.
        String script = (String) StreamAppFeatureImpl.getMgr().events.get(0)[2];
        assertTrue(script, script.contains("{state:" + state + ",code:" + code + "}"));
    }

    private static void waitStopped() throws Exception {
        // Polls up to 100 times at 20 ms, so the proxy gets about two seconds to close its server
        // socket.
        for (int i = 0; i < 100 && !TrafficProxy.getInstance().getHost().isClosed(); i++) Thread.sleep(20);
        assertTrue(TrafficProxy.getInstance().getHost().isClosed());
    }

    @Test
    public void requestsGoThroughThePortalOnOneSocket() throws Exception {
        // Both requests must reach the origin through the portal, and the portal must see two
        // requests on one connection. The origin still gets the client's Host and no P-Auth
        // header.
        assertEquals("GET /free?x=1 ", request("GET", "/free?x=1", null));
        assertEquals("POST /form a=b", request("POST", "/form", "a=b"));
        assertEquals(2, carrier.portalRequests);
        assertEquals(1, carrier.portalConnections);
        assertTrue(carrier.carried(PHONE) > 0);
        assertNull(origin.requests.get(0).header("P-Auth"));
        assertEquals("127.0.0.1:" + origin.port(), origin.requests.get(0).header("Host"));
    }

    @Test
    public void wifiAndDownloadsGoDirect() throws Exception {
        // Paths ending in .apk, or a get.zip URL with a query, go direct with no portal request.
        assertEquals("GET /app.apk ", request("GET", "/app.apk", null));
        assertEquals("GET /get.zip?id=1 ", request("GET", "/get.zip?id=1", null));
        assertEquals(0, carrier.portalRequests);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi shown as the active network, an ordinary page also goes direct.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("GET /page ", request("GET", "/page", null));
        assertEquals(0, carrier.portalRequests);
    }

    @Test
    public void aTokenThePortalDidNotIssueLogsOnAgain() throws Exception {
        // A token the portal did not issue causes one rejected portal request, a new logon that
        // replaces the token, and one retry, which makes two portal requests, while the origin is
        // reached only once.
        BaoHeOnlyPref.setStringSetting("traffic_free_key_token", "stale");
        assertEquals("GET /again ", request("GET", "/again", null));
        assertEquals(2, carrier.portalRequests);
        assertFalse("stale".equals(pref("traffic_free_key_token")));
        assertEquals(1, origin.requests.size());
    }

    @Test
    public void aBusyPortalIsLeftForItsTimeAndTheRequestGoesDirect() throws Exception {
        // Busy code 802 for 30 seconds must switch the proxy off at once and the request must
        // still be answered directly.
        carrier.busyCode = 802;
        carrier.busySeconds = 30;
        assertEquals("GET /busy ", request("GET", "/busy", null));
        assertEquals(1, carrier.portalRequests);
        assertFalse(TrafficProxy.getInstance().isServerEnabled());
        // The main looper clock is moved on 29 seconds and then 2 more, so the proxy is still off
        // just before 30 seconds and on again after 31.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(TrafficProxy.getInstance().isServerEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(TrafficProxy.getInstance().isServerEnabled());
    }

    @Test
    public void aNumberNotEligibleStopsTheProxy() throws Exception {
        // A number that is not eligible is reported as state 811 with code -16, and the stored
        // user key is kept.
        carrier.notEligible.add(PHONE);
        assertEquals("GET /811 ", request("GET", "/811", null));
        assertStateReported(811, -16);
        assertNotNull(pref(ApplicationData.KEY_USER_KEY()));
        waitStopped();
    }

    @Test
    public void aRevokedBindingStopsTheProxyAndLogsOut() throws Exception {
        // A revoked binding is also state 811 but with code -18, and the user key is removed,
        // which logs the user out.
        carrier.revoked.add(PHONE);
        assertEquals("GET /811 ", request("GET", "/811", null));
        assertStateReported(811, -18);
        assertNull(pref(ApplicationData.KEY_USER_KEY()));
        waitStopped();
    }

    @Test
    public void aUsedUpAllowanceIsReportedAndTheRequestGoesDirect() throws Exception {
        // With no allowance left, 815 is reported with code -1 and the request goes direct,
        // reaching the origin only once.
        carrier.allowance = 0;
        assertEquals("GET /815 ", request("GET", "/815", null));
        assertStateReported(815, -1);
        assertEquals(1, origin.requests.size());
    }

    /** Serves one request on the given handler, as Connection does. */
    private void serve(RequestHandler handler, String path) throws Exception {
        // A loopback server with a backlog of 1 gives one connected socket pair; the client writes
        // the whole request before Request reads it, so readRequestHeader does not wait.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket client = new Socket("127.0.0.1", server.getLocalPort());
             Socket accepted = server.accept()) {
            client.getOutputStream().write(("GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + origin.port() + "\r\n\r\n").getBytes());
            Request request = new Request(accepted, 1);
            assertTrue(request.readRequestHeader());
            // init runs before every respond, so reusing a handler exercises resetting its state.
            handler.init();
            assertTrue(handler.respond(request));
        }
    }

    @Test
    public void aHandlerUsedAgainAfterAn8xxTakesTheFreeRouteAgain() throws Exception {
        // The first request gets 815 and goes direct; the second, on the same handler after the
        // allowance is restored, must ask the portal again, which makes two portal requests.
        RequestHandler handler = new RequestHandler();
        carrier.allowance = 0;
        serve(handler, "/815");
        carrier.allowance = 1024;
        serve(handler, "/free");
        assertEquals(2, carrier.portalRequests);
    }

    @Test
    public void testLoadUrlAsksThePortal() throws Exception {
        // The answer must hold the status line at its start and the origin's body at its end.
        carrier.idleMillis = 300;
        // testLoadUrl names the host without a port: the origin listens on 80.
        try (Origin web = new Origin(80, req -> Origin.ok("probe " + req.target()))) {
            String answer = new TrafficFreeHelper().testLoadUrl(RuntimeEnvironment.getApplication(),
                    "http://127.0.0.1/probe?q=1", null);
            assertTrue(answer, answer.startsWith("HTTP/1.1 200 OK") && answer.endsWith("probe /probe?q=1"));
        }
    }
}

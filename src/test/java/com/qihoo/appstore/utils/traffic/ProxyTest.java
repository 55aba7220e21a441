/*
 * Checks the local proxy's direct path with no free-traffic login, because preferences are cleared
 * first. Raw HTTP is written to the proxy's port, and the tests check how the request is
 * rewritten, how each kind of body is framed, reuse of origin sockets, CONNECT tunnels, uploads,
 * and which error statuses cut the reply off.
 */
package com.qihoo.appstore.utils.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;
import android.content.Intent;

import com.qihoo.appstore.utils.user.BaoHeOnlyPref;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.http.HttpHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Apps;
import host.Origin;
import standin.AssistantStandIn;

@RunWith(RobolectricTestRunner.class)
public class ProxyTest {
    private int proxyPort;

    @Before
    public void launch() {
        // No stored token, so every request in this class goes direct.
        BaoHeOnlyPref.clear();
        Apps.launch(new Intent(), new AssistantStandIn());
        proxyPort = TrafficProxy.getInstance().getHost().getLocalPort();
    }

    private String get(Origin origin, String path) throws Exception {
        return Origin.exchange(proxyPort, "GET " + path + " HTTP/1.1\r\nHost: 127.0.0.1:" + origin.port() + "\r\n\r\n");
    }

    static String body(String response) {
        // Returns everything after the first blank line; the response must contain one.
        return response.substring(response.indexOf("\r\n\r\n") + 4);
    }

    static String dechunk(String body) {
        StringBuilder out = new StringBuilder();
        int pos = 0;
        // Reads hex sizes until the zero chunk. For "5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n": size
        // 5 appends "hello" and moves to 10, then size 6 appends " world", then size 0 stops.
        for (int size; (size = Integer.parseInt(body.substring(pos, body.indexOf("\r\n", pos)), 16)) > 0; ) {
            pos = body.indexOf("\r\n", pos) + 2;
            out.append(body, pos, pos + size);
            pos += size + 2;
        }
        return out.toString();
    }

    @Test
    public void getAndPostGoDirectToTheOrigin() throws Exception {
        try (Origin origin = new Origin(req -> Origin.ok(req.method + " " + req.target() + " " + req.text()))) {
            String absolute = Origin.exchange(proxyPort, "GET http://127.0.0.1:" + origin.port() + "/a?x=1 HTTP/1.1\r\n\r\n");
            assertTrue(absolute.startsWith("HTTP/1.1 200 OK\r\n"));
            assertEquals("GET /a?x=1 ", body(absolute));
            assertEquals("127.0.0.1", origin.requests.get(0).header("Host"));

            // The body is forwarded by Content-Length (9 bytes). Proxy-Connection: keep-alive
            // reaches the origin as Connection: keep-alive, and neither Proxy-Connection nor
            // RealHost is sent.
            String post = Origin.exchange(proxyPort, "POST /form HTTP/1.1\r\nHost: 127.0.0.1:" + origin.port()
                    + "\r\nContent-Length: 9\r\nProxy-Connection: keep-alive\r\n\r\nname=life");
            assertEquals("POST /form name=life", body(post));
            standin.CarrierStandIn.Http received = origin.requests.get(1);
            assertEquals("keep-alive", received.header("Connection"));
            assertEquals(null, received.header("Proxy-Connection"));
            assertEquals(null, received.header("RealHost"));
        }
    }

    @Test
    public void bodiesByLengthChunkedAndClose() throws Exception {
        try (Origin origin = new Origin(req -> {
            switch (req.target()) {
                case "/chunked":
                    // The chunked framing must be kept even though the response also claims
                    // Content-Length 99.
                    return new Origin.Resp("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\nContent-Length: 99\r\n\r\n"
                            + "5\r\nhello\r\n6\r\n world\r\n0\r\n\r\n", false);
                case "/cut":
                    // A chunk that declares 0xa (10) bytes but sends 5 before the close must not
                    // end with a terminating chunk.
                    return new Origin.Resp("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\na\r\nhello", true);
                case "/close":
                    // HTTP/1.0 with no length is read until the origin closes, and SL-Length must
                    // not reach the client.
                    return new Origin.Resp("HTTP/1.0 200 OK\r\nSL-Length: 42\r\n\r\nuntil the end", true);
                case "/nocontent":
                    return new Origin.Resp("HTTP/1.1 204 No Content\r\n\r\n", false);
                case "/cached":
                    return new Origin.Resp("HTTP/1.1 304 Not Modified\r\n\r\n", false);
                default:
                    return Origin.ok("12345");
            }
        })) {
            String chunked = get(origin, "/chunked");
            assertTrue(chunked.contains("\r\nTransfer-Encoding: chunked\r\n"));
            assertEquals("hello world", dechunk(body(chunked)));
            // An origin that stops inside a chunk: the client does not get a complete body.
            assertFalse(get(origin, "/cut").endsWith("0\r\n\r\n"));

            String close = get(origin, "/close");
            assertEquals("until the end", body(close));
            assertFalse(close.contains("SL-Length"));

            // HEAD keeps Content-Length 5 but carries no body, as do 204 and 304.
            String head = Origin.exchange(proxyPort, "HEAD /len HTTP/1.1\r\nHost: 127.0.0.1:" + origin.port() + "\r\n\r\n");
            assertTrue(head.contains("Content-Length: 5\r\n"));
            assertEquals("", body(head));
            assertTrue(get(origin, "/nocontent").startsWith("HTTP/1.1 204 No Content\r\n"));
            assertEquals("", body(get(origin, "/nocontent")));
            assertEquals("", body(get(origin, "/cached")));
            assertEquals("12345", body(get(origin, "/len")));
        }
    }

    @Test
    public void keptAliveOriginSocketIsReusedAndAStaleOneReplaced() throws Exception {
        try (Origin origin = new Origin(req -> Origin.ok("kept"))) {
            assertEquals("kept", body(get(origin, "/1")));
            assertEquals("kept", body(get(origin, "/2")));
            assertEquals(1, origin.connections.get());
        }
        // This origin closes each connection after answering, without saying so.
        try (Origin origin = new Origin(req -> new Origin.Resp(Origin.ok("fresh").raw, true))) {
            assertEquals("fresh", body(get(origin, "/1")));
            // Gives the origin's close time to reach the proxy, so the second request meets a
            // pooled socket that is already dead. It must be resent once on a new connection: two
            // connections and two requests.
            Thread.sleep(200);
            assertEquals("fresh", body(get(origin, "/2")));
            assertEquals(2, origin.connections.get());
            assertEquals(2, origin.requests.size());
        }
    }

    @Test
    public void errorStatusesEndTheExchange() throws Exception {
        try (Origin origin = new Origin(req -> new Origin.Resp("HTTP/1.1 " + req.target().substring(1)
                + " X\r\nContent-Length: 4\r\n\r\nfail", false))) {
            // For 400, 404, 500 and 503 the client gets no bytes at all, while 403 is passed
            // through.
            assertEquals("", get(origin, "/400"));
            assertEquals("", get(origin, "/404"));
            assertEquals("", get(origin, "/500"));
            assertEquals("", get(origin, "/503"));
            assertTrue(get(origin, "/403").startsWith("HTTP/1.1 403 X\r\n"));
        }
    }

    @Test
    public void connectTunnelsBytesBothWays() throws Exception {
        try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Thread server = new Thread(() -> {
                // Reads at most 5 bytes once and echoes them, which is just enough for "tls!!".
                try (Socket s = echo.accept()) {
                    byte[] buf = new byte[5];
                    int n = s.getInputStream().read(buf);
                    s.getOutputStream().write(buf, 0, n);
                } catch (Exception ignore) {
                }
            });
            server.start();
            try (Socket client = new Socket("127.0.0.1", proxyPort)) {
                // Keeps a stuck tunnel from hanging the test forever.
                client.setSoTimeout(20000);
                OutputStream out = client.getOutputStream();
                InputStream in = client.getInputStream();
                // The proxy must answer the CONNECT with exactly this status line and blank line
                // before any bytes are tunneled.
                out.write(("CONNECT 127.0.0.1:" + echo.getLocalPort() + " HTTP/1.1\r\n\r\n").getBytes());
                byte[] buf = new byte[64];
                int n = in.read(buf);
                assertEquals("HTTP/1.1 200 Connection established\r\n\r\n", new String(buf, 0, n));
                out.write("tls!!".getBytes());
                StringBuilder back = new StringBuilder();
                while (back.length() < 5) back.append((char) in.read());
                assertEquals("tls!!", back.toString());
                // A half-close from the client must end the tunnel, so the next read returns -1.
                client.shutdownOutput();
                assertEquals(-1, in.read());
            }
        }
    }

    @Test
    public void multipartUploadsPassStraightThrough() throws Exception {
        // The origin replies with the body's length as text, and Content-Length is the number of
        // its digits.
        try (Origin origin = new Origin(req -> new Origin.Resp("HTTP/1.1 200 OK\r\nContent-Length: "
                + String.valueOf(req.text().length()).length() + "\r\nConnection: close\r\n\r\n" + req.text().length(), true))) {
            String part = "--b\r\nContent-Disposition: form-data; name=\"f\"\r\n\r\nDATA\r\n--b--\r\n";
            String byLength = Origin.exchange(proxyPort, "POST /up HTTP/1.1\r\nHost: 127.0.0.1:" + origin.port()
                    + "\r\nContent-Type: multipart/form-data; boundary=b\r\nContent-Length: " + part.length() + "\r\n\r\n" + part);
            assertEquals(String.valueOf(part.length()), body(byLength));
            assertEquals(part, origin.requests.get(0).text());

            // A chunked multipart upload must reach the origin with the same body text as the one
            // sent by length.
            String chunked = Origin.exchange(proxyPort, "POST /up HTTP/1.1\r\nHost: 127.0.0.1:" + origin.port()
                    + "\r\nContent-Type: multipart/form-data; boundary=b\r\nTransfer-Encoding: chunked\r\n\r\n"
                    + Integer.toHexString(part.length()) + "\r\n" + part + "\r\n0\r\n\r\n");
            assertEquals(String.valueOf(part.length()), body(chunked));
            assertEquals(part, origin.requests.get(1).text());
        }
    }

    @Test
    public void theProxyIsSetFromAnyContext() {
        // A ContextWrapper rather than the Application itself must be accepted.
        assertTrue(TrafficUtils.setProxyByReflection(new ContextWrapper(RuntimeEnvironment.getApplication()), "127.0.0.1", proxyPort));
    }

    @Test
    public void turboProxyChecks() {
        // Any host except the portal is routed through the turbo proxy, and an empty URL is not.
        assertTrue(OupengTurboProxy.useOupeng("http://apps.example/a.html"));
        assertFalse(OupengTurboProxy.useOupeng("http://portal-a.example/a.html"));
        assertFalse(OupengTurboProxy.useOupeng(""));

        OupengTurboProxy.setTurboHost(null);
        assertFalse(OupengTurboProxy.isTurboAvailable());
        OupengTurboProxy.setTurboHost(new HttpHost("127.0.0.1", proxyPort));
        assertFalse(OupengTurboProxy.isTurboAvailable());
        OupengTurboProxy.setTurboHost(new HttpHost("127.0.0.1", proxyPort + 1));
        assertTrue(OupengTurboProxy.isTurboAvailable());
        OupengTurboProxy.setTurboHost(new HttpHost("10.1.1.1", proxyPort + 1));
        assertFalse(OupengTurboProxy.isTurboAvailable());
    }
}

/*
 * A loopback HTTP server for tests. An accept thread hands each connection to its own thread,
 * which reads requests with Http.readRequest, records them in requests and writes the handler's
 * raw response. It keeps the connection open for further requests unless the response asks to
 * close. The connections counter lets tests tell a reused connection from a new one. exchange is
 * the client side, and close ends the accept loop.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import standin.CarrierStandIn.Http;

/** An HTTP/1.1 origin on loopback for tests: answers each request with what its handler returns. */
public class Origin implements AutoCloseable {
    /** A raw response, and whether the origin closes the connection after it. */
    public static class Resp {
        public final String raw;
        public final boolean close;

        public Resp(String raw, boolean close) {
            this.raw = raw;
            this.close = close;
        }
    }

    public static Resp ok(String body) {
        // Content-Length counts chars, so it matches the bytes sent only while the body stays
        // within ISO-8859-1, where each char becomes one byte.
        return new Resp("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length() + "\r\n\r\n" + body, false);
    }

    private final ServerSocket server;
    private final Function<Http, Resp> handler;
    public final List<Http> requests = Collections.synchronizedList(new ArrayList<Http>());
    public final AtomicInteger connections = new AtomicInteger();

    public Origin(Function<Http, Resp> handler) throws IOException {
        // Port 0 lets the system pick a free port; read it back with port().
        this(0, handler);
    }

    public Origin(int port, Function<Http, Resp> handler) throws IOException {
        this.handler = handler;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                // The loop ends only when accept throws, which happens once close() closes the
                // server socket; the exception is swallowed so the thread just exits.
                while (true) {
                    Socket s = server.accept();
                    connections.incrementAndGet();
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException ignore) {
            }
        });
        // A daemon thread, so an Origin that is never closed does not keep the JVM running.
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            // An idle kept-alive connection ends after 15 s with a timeout, caught below, and
            // try-with-resources then closes the socket.
            socket.setSoTimeout(15000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Http req;
            while ((req = Http.readRequest(in)) != null) {
                requests.add(req);
                Resp resp = handler.apply(req);
                out.write(resp.raw.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                // The connection stays open for the next request unless the response was built
                // with close set.
                if (resp.close) break;
            }
        } catch (IOException ignore) {
        }
    }

    /** Sends raw bytes to host:port and reads the whole answer, until the other side closes. */
    public static String exchange(int port, String raw) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
            // Reading stops only at end of stream, so the server must close the connection;
            // otherwise the read times out after 20 s and throws.
            socket.setSoTimeout(20000);
            socket.getOutputStream().write(raw.getBytes(StandardCharsets.ISO_8859_1));
            socket.getOutputStream().flush();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) answer.write(buf, 0, n);
            return answer.toString("ISO-8859-1");
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}

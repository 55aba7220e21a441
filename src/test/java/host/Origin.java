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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/** An HTTP/1.1 origin on loopback for tests: answers each request with what its handler returns. */
public class Origin implements AutoCloseable {
    public static class Req {
        public String method, target;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public String body = "";

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }
    }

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
        return new Resp("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: " + body.length() + "\r\n\r\n" + body, false);
    }

    private final ServerSocket server;
    private final Function<Req, Resp> handler;
    public final List<Req> requests = Collections.synchronizedList(new ArrayList<Req>());
    public final AtomicInteger connections = new AtomicInteger();

    public Origin(Function<Req, Resp> handler) throws IOException {
        this(0, handler);
    }

    public Origin(int port, Function<Req, Resp> handler) throws IOException {
        this.handler = handler;
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    connections.incrementAndGet();
                    new Thread(() -> serve(s)).start();
                }
            } catch (IOException ignore) {
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            socket.setSoTimeout(15000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            Req req;
            while ((req = read(in)) != null) {
                requests.add(req);
                Resp resp = handler.apply(req);
                out.write(resp.raw.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                if (resp.close) break;
            }
        } catch (IOException ignore) {
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') b.write(c);
        }
        return c == -1 && b.size() == 0 ? null : b.toString("ISO-8859-1");
    }

    static Req read(InputStream in) throws IOException {
        String start = line(in);
        if (start == null) return null;
        Req req = new Req();
        String[] parts = start.split(" ");
        req.method = parts[0];
        req.target = parts[1];
        for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
            int colon = h.indexOf(':');
            req.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(req.header("Transfer-Encoding"))) {
            for (int size; (size = Integer.parseInt(line(in).trim(), 16)) > 0; line(in)) {
                for (int i = 0; i < size; i++) body.write(in.read());
            }
            line(in);
        } else if (req.header("Content-Length") != null) {
            for (int i = Integer.parseInt(req.header("Content-Length")); i > 0; i--) body.write(in.read());
        }
        req.body = body.toString("ISO-8859-1");
        return req;
    }

    /** Sends raw bytes to host:port and reads the whole answer, until the other side closes. */
    public static String exchange(int port, String raw) throws IOException {
        try (Socket socket = new Socket("127.0.0.1", port)) {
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

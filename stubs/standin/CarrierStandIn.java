/*
 * Runs a local https JSON API and a plain-socket portal that share one set of maps guarded by the
 * instance lock: bind turns a texted code into a user key and records the wid, logon turns that
 * key into a token, and the portal accepts a request only when P-Auth decrypts, under a recorded
 * wid, to that token, its number and the app id. Each relayed reply body adds to the number's
 * carried bytes, which the 815 check, getFullInfo and gettraffic then read, and reset clears all
 * of it between runs.
 */
package standin;

import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the carrier's free-traffic servers, which can't be had here. One JVM-wide instance:
 * <ul>
 * <li>the https API of cm1/cu1.carrier-free.example on 127.0.0.1:443 (the names reach it through
 * stubs/hosts, its certificate through the JVM's trust store): getsmscode issues a code per number
 * (sent by "SMS": {@link #smsCode}), bind checks it and issues a user key, logon issues a token and
 * the portal's domain, getFullInfo and gettraffic report what the portal carried for the number;
 * </li>
 * <li>the portal (portal.carrier-free.example, plain HTTP on a free port): it reads P-Auth (the
 * protocol's own encoding in TrafficFreeHelper), answers 812 for a token it did not issue, 811 for a
 * number the run marked not eligible or revoked, 801-803 with SL-Expires while the run set it busy,
 * 815 once the number's allowance is used up, and otherwise fetches RealHost + RealUri and relays
 * the reply;</li>
 * <li>the free-traffic control switch (control.carrier-free.example), answering the
 * {@link #flowTree} the run sets.</li>
 * </ul>
 */
public class CarrierStandIn {
    public static final int ERROR_MISSING = -1;
    public static final int ERROR_INVALID_NUMBER = -2;
    public static final int ERROR_WRONG_CODE = -3;
    public static final int ERROR_UNKNOWN_KEY = -4;
    public static final int ERROR_NOT_ELIGIBLE = -16;
    public static final int ERROR_REVOKED = -18;

    public static final String CONTROL_URL =
            "https://control.carrier-free.example/live/version/check-update?cli_type=android";
    static final String PORTAL_HOST = "portal.carrier-free.example";

    private static CarrierStandIn sInstance;

    /** The control switch: 1 turns free traffic on, anything else off. */
    public volatile int flowTree = 1;
    /** Bytes a number may carry free each month; past it the portal answers 815. */
    public volatile long allowance = 1024L * 1024 * 1024;
    /** Seconds the portal answers {@link #busyCode} with SL-Expires; 0 when not busy. */
    public volatile int busySeconds = 0;
    public volatile int busyCode = 801;
    /** Milliseconds a portal connection may stay idle before the portal closes it. */
    public volatile int idleMillis = 3000;

    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, String> userKeys = new HashMap<String, String>();   // key -> phone
    private final Map<String, String> tokens = new HashMap<String, String>();     // token -> phone
    private final Set<String> wids = new HashSet<String>();
    private final Map<String, Long> carried = new HashMap<String, Long>();
    public final Set<String> notEligible = new HashSet<String>();
    public final Set<String> revoked = new HashSet<String>();
    /** How many requests the portal has taken, and on how many connections. */
    public volatile int portalRequests, portalConnections;

    private final SecureRandom random = new SecureRandom();
    private final ServerSocket portal;

    public static synchronized CarrierStandIn start() throws Exception {
        if (sInstance == null) {
            sInstance = new CarrierStandIn();
        }
        return sInstance;
    }

    private CarrierStandIn() throws Exception {
        HttpsServer api = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        api.createContext("/", this::api);
        api.setExecutor(Executors.newCachedThreadPool());
        api.start();

        portal = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = portal.accept();
                    new Thread(() -> servePortal(socket)).start();
                }
            } catch (IOException ignore) {
            }
        }, "carrier-portal");
        accept.setDaemon(true);
        accept.start();
    }

    /** Forgets every number, key and token, and sets the switches back. */
    public synchronized void reset() {
        smsCodes.clear();
        userKeys.clear();
        tokens.clear();
        wids.clear();
        carried.clear();
        notEligible.clear();
        revoked.clear();
        flowTree = 1;
        allowance = 1024L * 1024 * 1024;
        busySeconds = 0;
        idleMillis = 3000;
        portalRequests = 0;
        portalConnections = 0;
    }

    /** The code the last "SMS" to this number carried, null if none was sent. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public String portalDomain() {
        return PORTAL_HOST + ":" + portal.getLocalPort();
    }

    public synchronized long carried(String phone) {
        Long bytes = carried.get(phone);
        return bytes == null ? 0 : bytes;
    }

    private String issue() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    // ---------------------------------------------------------------- https API

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String path = exchange.getRequestURI().getPath();
        String body;
        synchronized (this) {
            body = answer(path, q).toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JSONObject answer(String path, Map<String, String> q) {
        try {
            if (path.startsWith("/live/version/check-update")) {
                return new JSONObject().put("data", new JSONObject().put("flow_tree", flowTree));
            }
            String phone = q.get("usernum");
            if (phone == null || phone.isEmpty()) return error(ERROR_MISSING, "usernum missing");
            if (!phone.matches("1\\d{10}")) return error(ERROR_INVALID_NUMBER, "invalid number");
            switch (path) {
                case "/api/v1/bind/getsmscode":
                    if (notEligible.contains(phone)) return error(ERROR_NOT_ELIGIBLE, "number not eligible");
                    smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                    return ok(null);
                case "/api/v1/bind/bind": {
                    String code = smsCodes.get(phone);
                    if (code == null || !code.equals(q.get("smscode"))) return error(ERROR_WRONG_CODE, "wrong sms code");
                    smsCodes.remove(phone);
                    wids.add(String.valueOf(q.get("wid")));
                    revoked.remove(phone);
                    String key = issue();
                    userKeys.put(key, phone);
                    return ok(new JSONObject().put("userkey", key));
                }
                default:
                    break;
            }
            String key = q.get("userkey");
            if (key == null || !phone.equals(userKeys.get(key))) return error(ERROR_UNKNOWN_KEY, "unknown userkey");
            switch (path) {
                case "/api/v1/logon/logon": {
                    if (notEligible.contains(phone)) return error(ERROR_NOT_ELIGIBLE, "number not eligible");
                    if (revoked.contains(phone)) return error(ERROR_REVOKED, "binding revoked");
                    wids.add(String.valueOf(q.get("wid")));
                    String token = issue();
                    tokens.put(token, phone);
                    return ok(new JSONObject().put("portaldomain", portalDomain()).put("token", token));
                }
                case "/api/v1/user/getFullInfo": {
                    userKeys.remove(key);
                    String newKey = issue();
                    userKeys.put(newKey, phone);
                    long used = carried(phone);
                    return ok(new JSONObject().put("phone", phone).put("balance", Math.max(0, allowance - used))
                            .put("balance_exprire", monthEnd()).put("used", used).put("total_used", used)
                            .put("newuserkey", newKey));
                }
                case "/api/v1/user/gettraffic": {
                    String month = q.get("month");
                    String current = new SimpleDateFormat("yyyyMM").format(new Date());
                    return ok(new JSONObject().put("month", month).put("used", current.equals(month) ? carried(phone) : 0));
                }
                default:
                    return error(ERROR_MISSING, "no such api: " + path);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long monthEnd() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.DAY_OF_MONTH, c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
        return c.getTimeInMillis();
    }

    private static JSONObject ok(JSONObject content) throws JSONException {
        JSONObject json = new JSONObject().put("code", 0).put("msg", "ok");
        return content == null ? json : json.put("content", content);
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return q;
    }

    // ---------------------------------------------------------------- portal

    private void servePortal(Socket s) {
        synchronized (this) {
            portalConnections++;
        }
        try (Socket socket = s) {
            socket.setSoTimeout(idleMillis);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            for (Http request; (request = Http.readRequest(in)) != null; ) {
                synchronized (this) {
                    portalRequests++;
                }
                out.write(portalAnswer(request));
                out.flush();
            }
        } catch (IOException ignore) {
        }
    }

    private byte[] portalAnswer(Http request) throws IOException {
        String phone = authenticate(request.header("P-Auth"));
        if (phone == null) return Http.status(812, "token not issued", null);
        synchronized (this) {
            if (notEligible.contains(phone) || revoked.contains(phone)) return Http.status(811, "not free", null);
            if (busySeconds > 0) return Http.status(busyCode, "busy", "SL-Expires: " + busySeconds);
            if (carried(phone) >= allowance) return Http.status(815, "allowance used", null);
        }
        Http reply = Http.fetch(request.method, request.header("RealHost"), request.header("RealUri"), request);
        synchronized (this) {
            carried.put(phone, carried(phone) + reply.body.length);
        }
        return reply.toBytes();
    }

    /** The number P-Auth names, when it carries a token this stand-in issued to this app id; else null. */
    private synchronized String authenticate(String pAuth) {
        if (pAuth == null) return null;
        try {
            String decoded = URLDecoder.decode(pAuth, "UTF-8");
            for (String wid : wids) {
                if (!decoded.startsWith(wid)) continue;
                JSONObject auth = new JSONObject(decrypt(wid, decoded.substring(wid.length())));
                String phone = tokens.get(auth.optString("token"));
                if (phone != null && phone.equals(auth.optString("phone"))
                        && TrafficFreeHelper.APP_ID.equals(auth.optString("appid"))) return phone;
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /** Undoes getFreeSocketEncryptPAuthHeader: each 8-character block XORed with its block key. */
    private static String decrypt(String wid, String text) throws Exception {
        Field fixed = TrafficFreeHelper.class.getDeclaredField("FIXED_KEY");
        fixed.setAccessible(true);
        String secret = TrafficFreeHelper.MD5Encode(TrafficFreeHelper.combineString(wid, (String) fixed.get(null)))
                .substring(0, 8);
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i * 8 < text.length(); i++) {
            String block = text.substring(i * 8, Math.min(text.length(), i * 8 + 8));
            String count = String.format("%08d", i + 1);
            for (int j = 0; j < block.length(); j++) {
                plain.append((char) (block.charAt(j) ^ (count.charAt(j) ^ secret.charAt(j))));
            }
        }
        return plain.toString();
    }

    /** Enough HTTP/1.1 for the portal: read a message, fetch from an origin, answer. */
    public static class Http {
        public String start, method;
        public final Map<String, String> headers = new LinkedHashMap<String, String>();
        public byte[] body = new byte[0];

        public String target() {
            return start.split(" ")[1];
        }

        public String text() {
            return new String(body, StandardCharsets.ISO_8859_1);
        }

        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) return e.getValue();
            }
            return null;
        }

        static String line(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') b.write(c);
            }
            return c == -1 && b.size() == 0 ? null : b.toString("ISO-8859-1");
        }

        static Http readHead(InputStream in) throws IOException {
            String start = line(in);
            if (start == null) return null;
            Http m = new Http();
            m.start = start;
            m.method = start.split(" ")[0];
            for (String h; (h = line(in)) != null && !h.isEmpty(); ) {
                int colon = h.indexOf(':');
                if (colon > 0) m.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            return m;
        }

        /** Reads the body by chunks, by Content-Length, or (responses only) up to close. */
        static void readBody(Http m, InputStream in, boolean untilClose) throws IOException {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(m.header("Transfer-Encoding"))) {
                for (int size; (size = Integer.parseInt(line(in).trim(), 16)) > 0; line(in)) {
                    for (int i = 0; i < size; i++) body.write(in.read());
                }
                while (!"".equals(line(in))) {
                    // trailers
                }
            } else if (m.header("Content-Length") != null) {
                for (int i = Integer.parseInt(m.header("Content-Length")); i > 0; i--) body.write(in.read());
            } else if (untilClose) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
            }
            m.body = body.toByteArray();
        }

        public static Http readRequest(InputStream in) throws IOException {
            Http m = readHead(in);
            if (m != null) readBody(m, in, false);
            return m;
        }

        static Http fetch(String method, String realHost, String realUri, Http request) throws IOException {
            String host = realHost;
            int port = 80;
            int colon = realHost.lastIndexOf(':');
            if (colon > 0) {
                host = realHost.substring(0, colon);
                port = Integer.parseInt(realHost.substring(colon + 1));
            }
            try (Socket origin = new Socket(host, port)) {
                origin.setSoTimeout(30000);
                StringBuilder head = new StringBuilder(method + " " + realUri + " HTTP/1.1\r\nHost: " + realHost + "\r\n");
                for (Map.Entry<String, String> e : request.headers.entrySet()) {
                    String k = e.getKey().toLowerCase();
                    if (!k.equals("host") && !k.equals("realhost") && !k.equals("realuri") && !k.equals("p-auth")
                            && !k.equals("connection") && !k.equals("transfer-encoding") && !k.equals("content-length")) {
                        head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                    }
                }
                head.append("Connection: close\r\n");
                if (request.body.length > 0) head.append("Content-Length: ").append(request.body.length).append("\r\n");
                OutputStream out = origin.getOutputStream();
                out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
                out.write(request.body);
                out.flush();
                InputStream in = origin.getInputStream();
                Http reply = readHead(in);
                if (reply == null) throw new IOException("origin closed");
                int code = Integer.parseInt(reply.start.split(" ")[1]);
                if (!"HEAD".equals(method) && code != 204 && code != 304 && code / 100 != 1) {
                    readBody(reply, in, true);
                }
                return reply;
            }
        }

        /** The reply as the portal sends it: its body framed by Content-Length. */
        byte[] toBytes() throws IOException {
            StringBuilder head = new StringBuilder(start.replaceFirst("^HTTP/1\\.\\d", "HTTP/1.1") + "\r\n");
            for (Map.Entry<String, String> e : headers.entrySet()) {
                String k = e.getKey().toLowerCase();
                if (!k.equals("connection") && !k.equals("transfer-encoding") && !k.equals("content-length")) {
                    head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
                }
            }
            String length = header("Content-Length");
            head.append("Content-Length: ").append(body.length > 0 || length == null ? String.valueOf(body.length) : length);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            return out.toByteArray();
        }

        static byte[] status(int code, String phrase, String header) {
            return ("HTTP/1.1 " + code + " " + phrase + "\r\n" + (header == null ? "" : header + "\r\n")
                    + "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1);
        }
    }
}

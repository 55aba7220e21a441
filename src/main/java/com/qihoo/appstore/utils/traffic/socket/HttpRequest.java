package com.qihoo.appstore.utils.traffic.socket;

import android.text.TextUtils;

import com.qihoo.appstore.utils.traffic.HttpInputStream;
import com.qihoo.appstore.utils.traffic.Request;
import com.qihoo.appstore.utils.traffic.RequestHeaders;
import com.qihoo.appstore.utils.traffic.ResponseHeaders;
import com.qihoo.appstore.utils.traffic.TrafficUtils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.protocol.HTTP;

/**
 * One HTTP/1.x exchange over a pooled socket. connect() sends the request and reads the status
 * line and headers. The body stream is then wrapped so that reaching its end hands the socket back
 * to the pool.
 */
public class HttpRequest extends BaseNetRequest {

    /**
     * Milliseconds a BackgroundCloser may spend reading off an unread body before its Killer
     * aborts it and closes the socket as non-reusable.
     */
    public static int DRAIN_TIMEOUT = 10 * 1000;  // 10 sec.  How long to drain old connections.
    /**
     * Chunk-size lines, trailer lines and the status line are read with this cap. A status line of
     * exactly this length is rejected as malformed.
     */
    public static int LINE_LIMIT = 1000;          // 1 K.  Max size of header lines.

    public static String defaultHTTPVersion = "HTTP/1.1";

    public String method;
    public String status;

    private static final String CHARSET = "ISO-8859-1";

    // A shared pool of open TCP connections.
    public static HttpSocketPool pool = new SimpleHttpSocketPool();

    /**
     * Chooses which pool and socket kind openSocket asks for. After connect() it holds what the
     * socket actually reports, which may differ from the constructor argument.
     */
    protected boolean isFree = false;

    // True if the request headers have been sent.
    protected boolean connected;

    // True if the socket should be reused after the stream is closed.
    boolean keepAlive;

    // The current connections to the server.
    // Multiple connections may be created if the initial one fails.
    HttpSocket hs;

    // The raw underlying socket input and output streams.
    // 'in' may wrap one of these with an HttpInputStream or an UnchunkingInputStream.
    InputStream under;


    /**
     * Used for chunk framing in sendRequest, written after each size line, after each chunk's data
     * and after each trailer line.
     */
    private static final byte[] CRLF = new byte[] { '\r', '\n' };

    // The stream returned to callers, e.g. by getInputStream()
    HttpInputStream in;


    // True when the response body has been read up to a zero chunk.
    // False if the request was abandoned before end of stream.
    boolean eof;

    public RequestHeaders requestHeaders = new RequestHeaders();

    // The trailer headers from a chunked response.
    public ResponseHeaders responseTrailers;


    /**
     * Creates a new HttpRequest for the given request, server and port.
     * No connection is actually made to the URL.
     */
    public HttpRequest(Request request, String host, int port) {
        // Requests built this way ask for a direct, non-free socket.
        this(request, host, port, false);
    }

    public HttpRequest(Request request, String host, int port, boolean isFree) {
        super(request, host, port);
        this.isFree = isFree;
        if (isFree) {
            TrafficUtils.i("traceX : free : " + request.url);
        } else {
            TrafficUtils.i("traceX : direct : " + request.url);
        }
        RequestHeaders headers = request.getRequestHeaders();
        if (headers != null) {
           for (int i = 0; i < headers.size(); i++) {
               if (isFree) {
                   TrafficUtils.i("traceX : free : " + "request-header" + " = " + headers.getKey(i) + " : " + headers.get(i));
               } else {
                   TrafficUtils.i("traceX : direct : " + "request-header" + " = " + headers.getKey(i) + " : " + headers.get(i));
               }
           }
        }
    }

    /**
     * Sends the query headers and waits for the server to reply with
     * the initial response line.
     */
    @Override
    public void connect() throws UnknownHostException, IOException {
        // The flag is set before any I/O, so a connect() that threw is not tried again. A later
        // getInputStream() just returns the current stream.
        if (connected) {
            return;
        }
        connected = true;

        // Try a pooled (kept-alive) connection if possible.
        HttpSocket hs = openSocket(true, isFree);

        request.appendTimestamp("Connected");
        // From here on, the socket's own value drives the retry path and the logging instead of
        // the constructor argument.
        isFree = hs.isFree();
        request.setIsFree(isFree);
        request.setDnsLookupIp(hs.sock.getInetAddress().getHostAddress());
        request.setLocalPort(hs.sock.getLocalPort());

        try {
            // Try to send the request over the open connection.
            sendRequest();
            request.appendTimestamp("RequestSent");
            readStatusLine();
            request.appendTimestamp("StatusLineGot");

        } catch (IOException networkFailure) {
            try {
                if(isFree) {
                    networkFailure.printStackTrace();
                }

                // If the socket was previously kept-alive, we try once for a new one.
                if (hs.firstTime) {
                    throw networkFailure;
                }

                // The stale socket is closed rather than pooled. reusable=false makes the pool
                // skip its idle lists, so the retry cannot pick up another idle socket.
                closeSocket(false);
                hs = openSocket(false, isFree);
                request.setIsFree(hs.isFree());
                request.setLocalPort(hs.sock.getLocalPort());
                request.appendTimestamp("ConnectedAgain");
                sendRequest();
                request.appendTimestamp("RequestSentAgain");
                readStatusLine();
                request.appendTimestamp("StatusLineGotAgain");
            } catch (IOException secondError) {
                closeSocket(false);
                throw secondError;
            }
        }


        // A failed header read leaves the stream in an unknown position, so the socket is closed
        // for good.
        try {
            // Read the response headers and do basic setup.
            mResponseHeaders.read(in);
        } catch (IOException error) {
            closeSocket(false);
            throw error;
        }


        // Needs the parsed headers: it picks keep-alive and the body wrapper from Connection,
        // Content-Length and the length type.
        parseResponse();

        for (int i = 0; i < mResponseHeaders.size(); i++) {
            if (isFree) {
                TrafficUtils.i("traceX : free : " + "response-header" + " = " + mResponseHeaders.getKey(i) + " : " + mResponseHeaders.get(i));
            } else {
                TrafficUtils.i("traceX : direct : " + "response-header" + " = " + mResponseHeaders.getKey(i) + " : " + mResponseHeaders.get(i));
            }
        }
    }


    /**
     * Returns a new or reused connection to the server.
     * Use reusable=false to ensure the connection is new at the cost
     * of setup overhead.
     */
    HttpSocket openSocket(boolean reusable, boolean isFree) throws IOException {
    	// Overwrites hs, under and in on every call. Callers close any previous socket first, as
    	// the retry in connect() does.
    	hs = pool.get(mHost, mPort, reusable, isFree, request);

        under = hs.in;
        in = new HttpInputStream(under);

        return hs;
    }

    /**
     * If reusable, the connection is returned to the pool for future use.
     * Otherwise the connection is permanently closed and disposed.
     */
    void closeSocket(boolean reusable) {
        // A second call does nothing because hs is cleared first. This lets the stream wrappers
        // and close() both call it.
        if (hs != null) {
            HttpSocket s = hs;
            hs = null;
            // keepAlive can only be lowered here. Once one caller passes false, a later close with
            // true cannot make the socket poolable again.
            keepAlive &= reusable;
            // Draining is done lazily in the background without blocking
            // the current thread.
            if (keepAlive && !eof) {
                (new BackgroundCloser(s, under, DRAIN_TIMEOUT)).start();
            }
            else {
                // There's nothing to drain.  Release the connection
                // to the pool, or just close it if it's no longer reusable.
                pool.close(s, keepAlive);
            }
        }
    }

    /**
     * Writes the start line, the headers and the body of the request.
     */
    void sendRequest() throws IOException {
        // The fixed body from getRequestBody is written first. request.in is then copied only when
        // Transfer-Encoding is chunked, and it is read as already chunked data.
        OutputStream out = hs.out;

        request.writeStartLineBytes(out, isFree);
        request.writeRequestHeadersBytes(out, isFree);

        byte[] body = request.getRequestBody();
        if (body != null) {
            out.write(body);
        }

        String encoding = request.getRequestHeaders().get("Transfer-Encoding", "");
        HttpInputStream in = request.in;
        if (in != null) {
            if ("chunked".equals(encoding)) {
                byte[] buf = new byte[4096];
                // -1 means a size line is still needed. The loop ends at 0 after the terminating
                // chunk, or at -1 if request.in ended early, in which case no trailer is copied.
                int bytesLeft = -1;
                while (true) {
                    if (bytesLeft <= 0) {
                        bytesLeft = getChunkSize(in);
                        // A source size line "1A" parses to 26 and is written back as "1a",
                        // followed by those 26 data bytes.
                        out.write(Integer.toHexString(bytesLeft).getBytes(CHARSET));
                        out.write(CRLF);
                    }
                    if (bytesLeft == 0) break;

                    int count = in.read(buf, 0, Math.min(bytesLeft, buf.length));
                    if (count < 0) {
                        bytesLeft = -1;
                        break;
                    }
                    out.write(buf, 0, count);
                    bytesLeft -= count;
                    // Closes each chunk after exactly its declared bytes. The source's own CRLF
                    // after the data is skipped by getChunkSize, which passes over blank lines.
                    if (bytesLeft == 0) out.write(CRLF);
                }

                // Copy the trailer lines up to and including the blank line.
                if (bytesLeft == 0) {
                    String line;
                    while ((line = in.readLine(LINE_LIMIT)) != null) {
                        out.write(line.getBytes(CHARSET));
                        out.write(CRLF);
                        if (line.length() == 0) break;
                    }
                }
            }

            out.flush();
        }
    }

    /**
     * Skips blank lines left from the previous chunk. Chunk extensions after the size are not
     * accepted. If the stream ends, line is null and the failure is reported as "malformed chunk".
     */
    private int getChunkSize(HttpInputStream in) throws IOException {
        String line;
        while ((line = in.readLine(LINE_LIMIT)) !=null) {
            if (line.length() != 0)
                break;
        }
        try {
            return Integer.parseInt(line.trim(), 16);
        }
        catch (Exception e) {
            throw new IOException("malformed chunk");
        }
    }

    /**
     * Reads the initial status line.  On a new connection, an invalid line
     * is treated as an HTTP/0.9 response.
     */
    void readStatusLine() throws IOException {
        while (true) {
            status = in.readLine(LINE_LIMIT);
            if (status == null) {  // standard EOF
                throw new EOFException();
            }

            // Favorable response
            if (status.startsWith("HTTP/1.")) break;

            // Ignore blank lines preceding the response.
            if (status.length() == 0) continue;

            // Impossible message size
            if (status.length() == LINE_LIMIT) {
                throw new IOException("malformed server response");
            }

            // Non-standard response - possibly an HTTP/0.9 response
            if (hs.firstTime) {

                // If the socket is newly connected, we can fake a response.
                // To do this, we have to push the token back onto the input stream.
                PushbackInputStream pb =
                          new PushbackInputStream(hs.in, status.length() + 4);

                // Pushback is LIFO, so bytes are unread in reverse and the stream will yield CR
                // LF, the line, CR LF. The leading blank line ends an empty header block, so the
                // line becomes the start of the body. The buffer needs the line length plus 4.
                pb.unread('\n');
                pb.unread('\r');
                for (int i = status.length(); --i >= 0;) {
                    pb.unread(status.charAt(i));
                }
                pb.unread('\n');
                pb.unread('\r');

                // Reinstall the pushback stream.
                status = "HTTP/1.0 200 OK";
                // Both hs.in and under must point at the pushback stream, because LimitInputStream
                // reads target.hs.in directly.
                hs.in = pb;
                under = pb;
                in = new HttpInputStream(under);
                break;

            } else {
                // A reused connection delivered unexpected data, so fail and
                // let the caller retry on a new connection.
                throw new IOException("malformed server response");
            }
        }

        parseStatusLine(status);
    }

    /**
     * The first token is the version and the second becomes mStatusCode, or 200 if it is not a
     * number. The rest, spaces included, becomes the phrase. "HTTP/1.1 206 Partial Content" gives
     * 206 and "Partial Content".
     */
    void parseStatusLine(String statusLine) {
        if (!TextUtils.isEmpty(statusLine)) {
            // a line that ends at the code ("HTTP/1.1 200") still needs a space to close that token
            statusLine = statusLine + " ";
            StringBuilder sb = new StringBuilder();
            int currParsingIndex = 0;
            int beginIndex = 0;
            int endIndex = statusLine.length() - 1;

            for (int i = beginIndex; i <= endIndex; i++) {
                char ch = statusLine.charAt(i);

                if (HTTP.isWhitespace(ch)) {
                    if (sb.length() > 0) {
                        // the first two tokens are the version and the status code
                        if (currParsingIndex < 2) {
                            switch (currParsingIndex) {
                                case 0:
                                    // e.g., HTTP/1.0, not check ?
                                    break;

                                case 1:
                                    try {
                                        mStatusCode = Integer.valueOf(sb.toString());
                                    } catch (NumberFormatException e) {
                                        // fall back to the default status code
                                        mStatusCode = 200;
                                    }
                                    break;

                                default:
                                    break;
                            }// switch


                            currParsingIndex += 1;
                            // reuse the builder for the next token,
                            // e.g. http-response-line: HTTP/1.1 206 Partial Content
                            sb.delete(0, sb.length());
                        } else {
                            // keep the whitespace of the last part, e.g. Partial Content
                            sb.append(ch);
                        }
                    }
                } else {
                    sb.append(ch);
                }
            }

            if (sb.length() > 0) {
                mStatusPhrase = sb.toString().trim();
            }
        }
    }

    /**
     * Interprets the response header lines.
     */
    void parseResponse() {

        // Configure keep-alive connections
        if (!TextUtils.isEmpty(status) && status.startsWith("HTTP/1.1")) {
            // HTTP/1.1 connections persist unless told to close. Older versions persist only with
            // an explicit keep-alive.
            keepAlive = !mResponseHeaders.isCloseConnection();
        } else {
            keepAlive = mResponseHeaders.isKeepAlive();
        }

        if (request.getResponseHeaders().getLengthType() == ResponseHeaders.LENGTH_TYPE_CHUNK) {
            // Create a special wrapper for chunked input.
            under = new UnchunkingInputStream(this);
            in = new RecycleInputStream(this, under);
        } else {
            int length = getContentLength();

            // check the content length for http status: 304 not modified, 204 no content
            if (length < 0 && (status.indexOf("304") > 0 || status.indexOf("204") > 0)) {
                // The code is matched anywhere in the status line, e.g. "HTTP/1.1 304 Not
                // Modified". Recording length 0 sends it down the branch that frees the socket at
                // once instead of reading until close.
                mResponseHeaders.put("Content-Length", "0");
                length = 0;
            }

            // Enforce the length of the input stream if given.
            if (length == 0 || "HEAD".equalsIgnoreCase(request.getMethod())) {
                // For head or a zero-length body, there's no point draining
                // or compacting data.
                under = new NullInputStream();
                in = new HttpInputStream(under);
                // No body bytes follow, so the socket is released right away.
                closeSocket(keepAlive);

            } else if (length > 0) {
                // Ends after length bytes and then releases the socket for reuse by itself.
                under = new LimitInputStream(this, length);
                in = new RecycleInputStream(this, under);

            } else {
                keepAlive = false;  // Body ends only when the connection closes.
                in = new RecycleInputStream(this, under);
            }
        }
    }


    @Override
    public HttpInputStream getInputStream() throws IOException {
        // Connects lazily. Later calls return the same stream without sending again.
        connect();
        return in;
    }

    /**
     * Closes the request, returning the connection to the pool if it can be reused.
     */
    @Override
    public void close() {
        // If keep-alive holds and the body is unread, the rest is drained in the background before
        // pooling.
        closeSocket(true);
    }

    /**
     * Disconnects the connection.
     * Unlike close(), this doesn't return the connection to the pool.
     */
    @Override
    public void disconnect() {
        closeSocket(false);
    }

    /**
     * Returns the status-code of the response.
     */
    @Override
    public int getResponseCode() {
        return mStatusCode;
    }

    /**
     * Returns -1 when the header is missing or not an int, including values above
     * Integer.MAX_VALUE.
     */
    public int getContentLength() {
        int length = -1;

        try {
          length = Integer.parseInt(mResponseHeaders.get("Content-Length"));
        } catch (Exception e) {}

        return length;
    }

    @Override
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Reads off the rest of an unread body so the socket can be reused. A Killer aborts it once
     * the drain outlasts the timeout.
     */
    class BackgroundCloser extends Thread {
        HttpSocket hs;
        InputStream in;
        int timeout;
        Killer killer;
        // The drain and the Killer may both finish at once: only the first closes the socket.
        final AtomicBoolean closed = new AtomicBoolean();

        BackgroundCloser(HttpSocket hs, InputStream in, int timeout) {
            this.hs = hs;
            this.in = in;
            this.timeout = timeout;
        }

        @Override
        public void start() {
            // The Killer starts first so the timeout covers the whole drain.
            killer = new Killer(this);
            killer.start();
            super.start();
        }

        @Override
        public void run() {
            try {
                byte[] buf = new byte[4096];
                while (true) {

                    // Read and discard until we reach end of stream.
                    if (in.read(buf, 0, buf.length) < 0) {
                        break;
                    }

                }
            } catch (Exception e) {
                // A read error means the stream position is unknown, so the socket is not pooled.
                HttpRequest.this.keepAlive = false;
            }
            if (closed.compareAndSet(false, true)) pool.close(hs, HttpRequest.this.keepAlive);
            // Wakes the Killer from its sleep. The interrupt is caught there, so abort() is
            // skipped.
            killer.interrupt();
        }

        /**
         * Called by Killer on timeout. The socket is closed as non-reusable and the drain thread
         * is interrupted.
         */
        public void abort() {
            if (closed.compareAndSet(false, true)) pool.close(this.hs, false);
            this.interrupt();
        }
    }



    static class Killer extends Thread {
        BackgroundCloser b;
        int timeout;

        Killer(BackgroundCloser b) {
            this.b = b;
        }

        @Override
        public void run() {
            try {
                // Sleeps for the closer's timeout. An interrupt from a finished drain ends this
                // thread without aborting.
                sleep(b.timeout);
                b.abort();
            } catch (Exception e) {}
        }
    }

}

/*
 * Parses an upstream reply's header block to work out how the body is framed and whether the
 * connection stays open. It also extracts two server fields: sl-expires, the proxy back-off period
 * RequestHandler reads, and sl-length, the saved byte count it adds up. read parses from a stream,
 * and parse re-derives the same fields from headers already in the map. lengthType ranks framing
 * as connection close 0, content length 1 and chunked 2, and assignments only ever raise it, so
 * chunked wins over a Content-Length in the same reply.
 */
package com.qihoo.appstore.utils.traffic;

import java.io.IOException;
import java.util.Enumeration;

public class ResponseHeaders extends MimeHeaders {

    public static final int LENGTH_TYPE_CONNECTION_CLOSE = 0;
    public static final int LENGTH_TYPE_CONTENT_LENGTH = 1;
    public static final int LENGTH_TYPE_CHUNK = 2;

    int lengthType;
    long contentLength;

    boolean keepAlive;
    boolean closeConnection;

    /**
     * RequestHandler multiplies this by 1000 before passing it to disableServerProxyForPeriod.
     */
    int expire;
    public long saveByteLength;

    public ResponseHeaders() {}

    public ResponseHeaders(HttpInputStream in) throws IOException {
        read(in);
    }

    @Override
    public void read(HttpInputStream in) throws IOException {
        String line = null;

        // Only lengthType is reset here; keepAlive, closeConnection, expire and the others keep
        // earlier values until clear runs.
        lengthType = LENGTH_TYPE_CONNECTION_CLOSE;

        while ((line = in.readLine()) != null) {
            if (!"".equals(line)) {
                int pos = line.indexOf(":");
                if (pos != -1 && (line.length() - 1) > pos) {
                    String key = line.substring(0, pos).trim();
                    String value = line.substring(pos + 1).trim();

                    String lowerKey = key.toLowerCase();
                    if ("transfer-encoding".equals(lowerKey)) {
                        String[] tEncoding = value.split(",");
                        if (tEncoding != null) {
                            for (String encoding : tEncoding) {
                                if ("chunked".equalsIgnoreCase(encoding.trim())) {
                                    // "Content-Length: 100" then "Transfer-Encoding: chunked"
                                    // moves the type from 1 to 2, and in the reverse order 1 < 2
                                    // fails and 2 stays; contentLength is still set to 100 either
                                    // way.
                                    if (lengthType < LENGTH_TYPE_CHUNK) {
                                        lengthType = LENGTH_TYPE_CHUNK;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    else if ("content-length".equals(lowerKey)) {
                        contentLength = Long.valueOf(value);
                        if (lengthType < LENGTH_TYPE_CONTENT_LENGTH) {
                            lengthType = LENGTH_TYPE_CONTENT_LENGTH;
                        }
                    }
                    else if ("connection".equals(lowerKey)) {
                        // A list such as "keep-alive, close" sets both flags; nothing here decides
                        // between them.
                        String[] connectionValues = value.split(",");
                        if (connectionValues != null) {
                            for (String c : connectionValues) {
                                if ("close".equalsIgnoreCase(c.trim())) {
                                    closeConnection = true;
                                }
                                else if ("keep-alive".equalsIgnoreCase(c.trim())) {
                                    keepAlive = true;
                                }
                            }
                        }
                        // Any Connection header adds a Proxy-Connection: close entry, stored
                        // before the original Connection header.
                        add("Proxy-Connection", "close");
                    }
                    else if ("sl-expires".equals(lowerKey)) {
                        // A non-numeric sl-expires or sl-length throws NumberFormatException out
                        // of read.
                        expire = Integer.valueOf(value);
                    }
                    else if ("sl-length".equals(lowerKey)) {
                        saveByteLength = Long.valueOf(value);
                    }

                    add(key, value);
                }
            } else {
                // reach end of headers
                break;
            }
        }

        // Point-to-point headers are stripped in response mode, unlike the request-mode call in
        // RequestHeaders.
        removePointToPointHeaders(false);

    }

    /**
     * Unlike read, this does not reset lengthType first, and each call adds another
     * Proxy-Connection: close entry when a Connection key is present.
     */
    public void parse() {
        Enumeration<String> responseKeys = keys();
        while (responseKeys.hasMoreElements()) {
            String key = responseKeys.nextElement();
            String lowerKey = key.toLowerCase();
            String value = get(lowerKey);

            if ("transfer-encoding".equals(lowerKey)) {
                String[] tEncoding = value.split(",");
                if (tEncoding != null) {
                    for (String encoding : tEncoding) {
                        if ("chunked".equalsIgnoreCase(encoding.trim())) {
                            if (lengthType < LENGTH_TYPE_CHUNK) {
                                lengthType = LENGTH_TYPE_CHUNK;
                            }
                            break;
                        }
                    }
                }
            }
            else if ("content-length".equals(lowerKey)) {
                contentLength = Long.valueOf(value);
                if (lengthType < LENGTH_TYPE_CONTENT_LENGTH) {
                    lengthType = LENGTH_TYPE_CONTENT_LENGTH;
                }
            }
            else if ("connection".equals(lowerKey)) {
                String[] connectionValues = value.split(",");
                if (connectionValues != null) {
                    for (String c : connectionValues) {
                        if ("close".equalsIgnoreCase(c.trim())) {
                            closeConnection = true;
                        }
                        else if ("keep-alive".equalsIgnoreCase(c.trim())) {
                            keepAlive = true;
                        }
                    }
                }
                add("Proxy-Connection", "close");
            }
            else if ("sl-expires".equals(lowerKey)) {
                expire = Integer.valueOf(value);
            }
            else if ("sl-length".equals(lowerKey)) {
                saveByteLength = Long.valueOf(value);
            }
        }
    }

    public int getLengthType() {
        return lengthType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public boolean isCloseConnection() {
        return closeConnection;
    }

    @Override
    public void clear() {
        super.clear();

        keepAlive = false;
        closeConnection = false;
        // Returns to the same starting framing that read sets, so a cleared object reads as
        // connection-close framed.
        lengthType = LENGTH_TYPE_CONNECTION_CLOSE;
        contentLength = 0;
        expire = 0;
        saveByteLength = 0;
    }

}

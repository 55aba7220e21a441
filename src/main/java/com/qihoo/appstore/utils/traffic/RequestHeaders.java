/*
 * Parses a client's request header block line by line into the header map and pulls out the host,
 * port, body length, chunked and upload flags, and the proxy connection mode. Reading stops at the
 * first empty line, then point-to-point headers are stripped in request mode. clear resets every
 * extracted field so the object can hold the next request.
 */
package com.qihoo.appstore.utils.traffic;

import java.io.IOException;

public class RequestHeaders extends MimeHeaders {

    boolean keepAlive;
    boolean closeConnection;
    long contentLength;
    String host;
    int port;
    boolean isUpload;
    boolean chunked;

    @Override
    public void read(HttpInputStream in) throws IOException {
        String line = null;
        while ((line = in.readLine()) != null) {
            if (!"".equals(line)) {
                int pos = line.indexOf(":");
                // Lines without a colon, or with nothing after it, are dropped: for "X:" the colon
                // is at index 1 and 1 > 1 fails.
                if (pos != -1 && (line.length() - 1) > pos) {
                    String key = line.substring(0, pos).trim();
                    String value = line.substring(pos + 1).trim();

                    String lowerKey = key.toLowerCase();
                    if ("host".equals(lowerKey)) {
                        // "h:8080" gives host h and port 8080, and "h" gives port -1; three or
                        // more parts, as in an IPv6 literal, leave host and port unchanged. A
                        // non-numeric port throws NumberFormatException.
                        String[] hostPort = value.split(":");
                        if (hostPort != null) {
                            if (hostPort.length == 1) {
                                host = hostPort[0].trim();
                                port = -1;
                            } else if (hostPort.length == 2) {
                                host = hostPort[0].trim();
                                port = Integer.valueOf(hostPort[1].trim());
                            }
                        }
                    }
                    else if ("content-length".equals(lowerKey)) {
                        // A non-numeric value throws NumberFormatException out of read.
                        contentLength = Long.valueOf(value);
                    }
                    else if ("transfer-encoding".equals(lowerKey)) {
                        String[] tEncoding = value.split(",");
                        if (tEncoding != null) {
                            for (String encoding : tEncoding) {
                                if ("chunked".equalsIgnoreCase(encoding.trim())) {
                                    chunked = true;
                                    break;
                                }
                            }
                        }
                    }
                    else if ("content-type".equals(lowerKey)) {
                        // multipart/form-data; boundary=|02D|

                        String lowerValue = value.toLowerCase();
                        // Only these two types followed by exactly "; boundary=" count, so
                        // "multipart/form-data;boundary=x" without the space is not an upload.
                        isUpload = lowerValue.startsWith("multipart/form-data; boundary=") || lowerValue.startsWith("multipart/mixed; boundary=");
                    }
                    else if ("proxy-connection".equals(lowerKey)) {
                        // RFC2616 s13.5.1
                        add("Connection", value);
                        // Any value other than keep-alive or close leaves both flags false.
                        keepAlive = "keep-alive".equalsIgnoreCase(value);
                        closeConnection = "close".equalsIgnoreCase(value);
                    }


                    // Every accepted header, including those handled above, is also stored under
                    // its original name.
                    add(key, value);
                }
            } else {
                // reach end of headers
                break;
            }
        }

        removePointToPointHeaders(true);
    }

    @Override
    public void clear() {
        super.clear();

        keepAlive = false;
        closeConnection = false;
        contentLength = 0;
        host = null;
        port = 0;
        isUpload = false;
        chunked = false;
    }

}

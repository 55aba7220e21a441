/*
 * Wraps the socket input for a body with a known length, such as a positive Content-Length, and
 * returns exactly that many bytes. When the last byte is read, it marks the request as ended and
 * gives the connection back through closeSocket(true), so the next response on a kept-alive socket
 * is never consumed.
 */
package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.HttpInputStream;

import java.io.IOException;

/**
 * A filter input stream that terminates after a certain number of bytes
 * and tells the HttpRequest to release the connection.
 */
class LimitInputStream extends HttpInputStream {

    HttpRequest target;

    int limit;

    public LimitInputStream(HttpRequest target, int limit) {
        super(target.hs.in);
        this.target = target;
        this.limit = limit;
    }

    @Override
    public int read() throws IOException {
        // Once the limit is used up, nothing is read from the socket, which may already be back in
        // the pool.
        if (limit <= 0) return -1;
        int n = in.read();
        if (n >= 0) {
            // Example: with limit 3, the third byte brings it to 0. eof is set first, so
            // closeSocket hands the socket straight to the pool instead of draining it.
            if (--limit <= 0) {
                target.eof = true;
                target.closeSocket(true);
            }
        }
        return n;
    }

    @Override
    public int read(byte[] buf, int off, int len)
        throws IOException, AssertionError {

        int n;
        if (limit <= 0) {
            n = -1;
        }
        else {
            // Capping len keeps a bulk read from taking bytes past the body.
            len = Math.min(len, limit);
            n = in.read(buf, off, len);
            if (n < 0) {
                limit = 0;
                n = -1;
            }
            else {
                limit -= n;
                if (limit <= 0) {
                    target.eof = true;
                    target.closeSocket(true);
                }
            }
        }
        return n;
    }
}

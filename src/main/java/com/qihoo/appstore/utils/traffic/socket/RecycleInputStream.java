/*
 * Outermost stream given to callers, wrapping a length-limited, unchunking or close-delimited
 * body. It releases the connection only once, guarded by closed. At end of stream or on an error
 * it discards the connection. An explicit close() asks for reuse, and closeSocket then drains any
 * unread body in the background.
 */
package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.HttpInputStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * A filter input stream that returns the connection to the pool upon EOF.
 */
class RecycleInputStream extends HttpInputStream {

    HttpRequest target;

    boolean closed;

    public RecycleInputStream(HttpRequest target, InputStream in) {
        super(in);
        this.target = target;
    }

    @Override
    public int read() throws IOException {
        if (closed) {
            return -1;
        }
        int n;
        try {
            n = in.read();
            // If an inner stream has already returned the socket at its end, hs is null and this
            // closeSocket(false) does nothing.
            if (n < 0) {
                close(false);
            }
        } catch (IOException e) {
            // A failed read leaves the socket in an unknown state, so it is closed for good before
            // the error is rethrown.
            close(false);
            throw e;
        }
        return n;
    }


    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        int n;
        if (closed) {
            n = -1;
        }
        else {
            try {
                n = in.read(buf, off, len);
                if (n < 0) {
                    close(false);
                }
            }
            catch (IOException e) {
                close(false);
                throw e;
            }
        }
        return n;
    }


    private void close(boolean isReusable) {
        if (!closed) {
            closed = true;
            target.closeSocket(isReusable);
        }
    }


    @Override
    public void close() {
        close(true);
    }
}

/*
 * An input stream that is always at its end: every read returns -1, so it gives an empty body.
 */
package com.qihoo.appstore.utils.traffic.socket;

import java.io.InputStream;

/**
 * The body of a response that has none: always at end of stream.
 */
class NullInputStream extends InputStream {

    @Override
    public int read() {
        return -1;
    }
}

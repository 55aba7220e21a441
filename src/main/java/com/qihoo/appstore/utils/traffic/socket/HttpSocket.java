/*
 * Wraps one open TCP connection together with its streams and the bookkeeping a pool needs. The
 * constructor picks one of two socket factories from isFree and opens the socket at once, so a
 * failed connect throws IOException and no object is created.
 */
package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.IRequestLogItem;
import com.qihoo.appstore.utils.traffic.TrafficUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One connection held by SimpleHttpSocketPool: to the server itself, or, when free, to the
 * free-traffic portal through SocketFactory.freeFactory.
 */
class HttpSocket {

    String host;
    int port;
    Socket sock;
    InputStream in;
    OutputStream out;

    /** True until the pool takes the socket back for reuse. */
    boolean firstTime = true;
    /**
     * Starts at 1 because creating the socket counts as its first use.
     */
    int timesUsed = 1;
    long lastUsed;

    private final boolean isFree;

    HttpSocket(String host, int port, boolean isFree, IRequestLogItem logItem) throws IOException {
        this.host = host;
        this.port = port;
        this.isFree = isFree;
        SocketFactory factory = isFree ? SocketFactory.freeFactory : SocketFactory.defaultFactory;
        sock = factory.newSocket(host, port, logItem);
        in = sock.getInputStream();
        out = sock.getOutputStream();
        // Set at creation so that the age of a fresh socket counts from the moment it was opened.
        lastUsed = System.currentTimeMillis();
    }

    boolean isFree() {
        return isFree;
    }

    void close() {
        try {
            sock.close();
        } catch (IOException e) {
            // A failed close is logged and not thrown, so callers can drop the socket without
            // handling errors.
            TrafficUtils.e("close socket : " + e.getLocalizedMessage());
        }
    }

    @Override
    public String toString() {
        return (isFree ? "free " : "direct ") + host + ":" + port + " used " + timesUsed;
    }
}

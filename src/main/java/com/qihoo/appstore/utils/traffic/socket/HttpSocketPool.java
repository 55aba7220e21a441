package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.IRequestLogItem;

import java.io.IOException;

/**
 * HttpSocketPool is an interface for managing a pool of open TCP connections.
 * Individual connections are created fresh as needed while
 * unused connections are kept alive and reused.
 */
public interface HttpSocketPool {
    /**
     * Opens a TCP connection to host and port, reusing an open socket
     * that was previously closed if possible.
     */
    HttpSocket get(String host, int port, boolean isReusable, boolean isFree, IRequestLogItem logItem) throws IOException;

    /**
     * Closes a connection, optionally returning it to the pool for reuse later.
     */
    void close(HttpSocket hs, boolean isReusable);

}

package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.IRequestLogItem;
import com.qihoo.appstore.utils.trafficFree.FreeSocketFactory;

import java.io.IOException;
import java.net.Socket;

/**
 * The SocketFactory interface.  It is used to create new sockets.
 */
public interface SocketFactory {

    /**
     * Interface fields are implicitly static and final, so each factory is created once and shared
     * by all callers.
     */
    public static final SocketFactory defaultFactory = new DefaultSocketFactory();
    public static final SocketFactory freeFactory = new FreeSocketFactory();

    /**
     * Called whenever a new socket is needed.
     *
     * @param		host host
     * @param		port port
     * @param		socketFactoryLog log item for timestamps
     * @exception   IOException
     */
    Socket newSocket(String host, int port, IRequestLogItem socketFactoryLog) throws IOException;

}

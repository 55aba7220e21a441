/*
 * Opens TCP sockets for outgoing requests. It first checks that the requested host resolves, then
 * connects to the "host:port" portal stored by TrafficFreeHelper rather than to that host. Connect
 * and read timeouts are both 60,000 ms, and TCP_NODELAY is set so small writes are sent at once.
 */
package com.qihoo.appstore.utils.trafficFree;

import com.qihoo.appstore.utils.traffic.IRequestLogItem;
import com.qihoo.appstore.utils.traffic.socket.SocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

/**
 * 请求服务器的socket构造器
 */
public class FreeSocketFactory implements SocketFactory {
    private static final int CONN_TIME_OUT = 1 * 60 * 1000;
    private static final int READ_TIME_OUT = 1 * 60 * 1000;

    @Override
    public Socket newSocket(String host, int port, IRequestLogItem logItem) throws IOException {
        // The resolved addresses only prove that the host name resolves; they are never used for
        // the connection.
        InetAddress[] dstAddresses = InetAddress.getAllByName(host);
        if (null == dstAddresses || dstAddresses.length <= 0) {
            throw new IOException("no ip address");
        }
        Socket socket = new Socket();
        socket.setSoTimeout(READ_TIME_OUT);
        socket.setTcpNoDelay(true);

        SocketAddress socketAddress = null;
        String portal = TrafficFreeHelper.getPortalDomain();
        try {
            // A null portal throws NullPointerException here, which the catch closes and rethrows;
            // a portal without a colon leaves the socket unconnected but still returned.
            if (portal.contains(":")) {
                String[] portals = portal.split(":");

                String dstAddress = portals[0];
                // A value like "gw:" splits into a single part, giving port -1, which
                // InetSocketAddress rejects with an exception that is caught below.
                int portNumber = portals.length > 1 ? Integer.parseInt(portals[1]) : -1;
                socketAddress = new InetSocketAddress(dstAddress, portNumber);
                socket.connect(socketAddress, CONN_TIME_OUT);
            }
        } catch (IOException | RuntimeException e) {
            // a socket that did not connect is not handed out, so it is closed here
            socket.close();
            throw e;
        }
        return socket;
    }
}

/*
 * Resolves a host and returns a socket connected to the first address that accepts. Earlier
 * addresses are tried only if they are IPv4, while the last address is always tried whatever its
 * family. Each socket gets 60-second connect and read timeouts with Nagle's algorithm turned off.
 */
package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.IRequestLogItem;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

class DefaultSocketFactory implements SocketFactory {

    private static final int READ_TIME_OUT = 60000;
    private static final int CONN_TIME_OUT = 60000;

    @Override
    public Socket newSocket(String host, int port, IRequestLogItem logItem) throws IOException {
        InetAddress[] dstAddresses = InetAddress.getAllByName(host);
        if (dstAddresses != null && dstAddresses.length > 0) {
            // 先尝试为ipv4地址
            Socket socket = new Socket();
            socket.setSoTimeout(READ_TIME_OUT);
            socket.setTcpNoDelay(true);
            // Stops one short of the end so the last address is handled below; for example, with
            // [IPv6, v4a, v4b], only v4a is tried here, and v4b comes next if it fails.
            for (int i = 0; i < dstAddresses.length - 1; i++) {
                InetAddress dstAddress = dstAddresses[i];
                if (dstAddress instanceof Inet6Address) {
                    continue;
                }
                try {
                    SocketAddress socketAddress = new InetSocketAddress(dstAddress, port);
                    socket.connect(socketAddress, CONN_TIME_OUT);
                    return socket;
                } catch (IOException e) {
                    // a failed connect leaves the socket unusable, so take a fresh one
                    socket.close();
                    socket = new Socket();
                    socket.setSoTimeout(READ_TIME_OUT);
                    socket.setTcpNoDelay(true);
                    continue;
                }
            }

            // If all earlier addresses were skipped or failed, this last one decides: its failure
            // closes the socket and is passed to the caller.
            InetAddress dstAddress = dstAddresses[dstAddresses.length - 1];
            SocketAddress socketAddress = new InetSocketAddress(dstAddress, port);
            try {
                socket.connect(socketAddress, CONN_TIME_OUT);
            } catch (IOException e) {
                socket.close();
                throw e;
            }
            return socket;
        } else {
            // Thrown when resolution yields no addresses.
            throw new IOException("no ip address");
        }
    }
}

package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.IRequestLogItem;
import com.qihoo.appstore.utils.traffic.TrafficUtils;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a simple HttpSocketPool implementation.
 * It will cache the connections in LIFO order, allowing
 * maxIdle idle connections before starting to close them.
 * A separate thread will periodically sweep the cache
 * discarding all connections that have been idle for more
 * than maxAge milliseconds.
 *
 * Free connections are put in another pool, swept after
 * maxFreeAge milliseconds.
 */
public class SimpleHttpSocketPool implements Runnable, HttpSocketPool {

    /**
     * The cap applies to idle and freeIdle separately. Returning one more socket than this closes
     * the oldest in that list.
     */
    public int maxIdle = 10;
    /**
     * The reaper runs every reapInterval, so a direct socket can sit idle between maxAge and
     * maxAge + reapInterval, e.g. 20 to 30 seconds.
     */
    public int maxAge = 20 * 1000;
    public int reapInterval = 10 * 1000;
    public int maxFreeAge = 5 * 60 * 1000;  // free connections live 5 minutes.

    /**
     * Both lists are ordered oldest first because returns are appended. get takes from the end
     * (LIFO) and the reaper trims from the front.
     */
    Vector<HttpSocket> idle = new Vector<HttpSocket>();             // the pool of HttpSockets saved for future use.
    Vector<HttpSocket> freeIdle = new Vector<HttpSocket>();
    int lastSize = -1;
    Thread reaper = new Thread(this);


    public SimpleHttpSocketPool() {
        // As a daemon, the reaper does not keep the process alive. Each pool instance starts its
        // own reaper.
        reaper.setDaemon(true);
        reaper.start();
    }


    @Override
    public HttpSocket get(String host, int port, boolean isReusable, boolean isFree, IRequestLogItem logItem) throws IOException, UnknownHostException {
    	HttpSocket hs;
    	// Lowercased before both lookup and creation, so pooled entries match host names
    	// regardless of case.
    	host = host.toLowerCase();

        if (isReusable) {
            if (!isFree) {
                // try the pool for direct connections
                synchronized (idle) {
                    int size = idle.size();
                    TrafficUtils.i("reuse idle lock got socket count : " + size); // for debug only
                    // Only the newest entry for this host and port is tried. If its socket is
                    // closed, it is dropped and a new socket is made without looking at older
                    // matches.
                    while (--size >= 0) {
                        hs = idle.elementAt(size);
                        if (hs.host.equals(host) && hs.port == port) {
                            idle.removeElementAt(size);
                            hs.timesUsed++;
                            if (hs.sock != null && !hs.sock.isClosed()) {
                                TrafficUtils.i("socket reused host : " + host + " port : " + port);
                                if (null != logItem) {
                                    logItem.appendTimestamp("GetSocketFromDirectPool");
                                }
                                return hs;
                            }
                            break;
                        }
                    }
                }
            } else {
                // try freeIdle for free connections
                synchronized (freeIdle) {
                    // Free entries are not matched by host or port; the newest one is taken.
                    int size = freeIdle.size();
                    if (--size >= 0) {
                        hs = freeIdle.elementAt(size);
                        freeIdle.removeElementAt(size);
                        hs.timesUsed++;
                        if (hs.sock != null && !hs.sock.isClosed()) {
                            if (null != logItem) {
                                logItem.appendTimestamp("GetSocketFromFreePool");
                            }
                            return hs;
                        }
                    }
                }
            }
        }

        if (!isFree) {
            TrafficUtils.i("new socket host : " + host + " port : " + port + ", free == " + isFree); // for debug only
        }
        // need a new socket
        hs = new HttpSocket(host, port, isFree, logItem);
        return hs;
    }

    /**
     * Closes a connection, optionally returning it to the pool.
     */
    @Override
    public void close(HttpSocket hs, boolean reuse) {
        boolean isFree = hs.isFree();
        if (reuse) {
            if (isFree) {
                synchronized (freeIdle) {
                    if (freeIdle.size() >= maxIdle) {
                        // discard the oldest
                        HttpSocket bump = freeIdle.firstElement();
                        freeIdle.removeElementAt(0);
                        bump.close();
                    }
                    // Clearing firstTime marks the socket as reused, which is what lets
                    // HttpRequest.connect retry once on failure.
                    hs.firstTime = false;
                    hs.lastUsed = System.currentTimeMillis();
                    freeIdle.addElement(hs);    // put the newest hs on the idle list
                }
            } else {
                synchronized (idle) {
                    if (idle.size() >= maxIdle) {
                        // discard the oldest
                        HttpSocket bump = idle.firstElement();
                        idle.removeElementAt(0);
                        bump.close();
                    }
                    hs.firstTime = false;
                    hs.lastUsed = System.currentTimeMillis();
                    idle.addElement(hs);    // put the newest hs on the idle list
                }
            }
        } else {    // don't reuse this connection
            hs.close();
        }
    }

    /**
     * This is the reaper thread.  It periodically wakes up and
     * closes idle connections that have expired in both pools.
     */
    @Override
    public void run() {
        while (true) {  // forever
            try {
                Thread.sleep(reapInterval);
            } catch (InterruptedException ie) {
                break;
            }
            // Entries last used before the cutoffs are closed. Lists are ordered by lastUsed, so
            // each scan stops at the first younger entry.
            long cutoff = System.currentTimeMillis() - maxAge;    // everything older gets closed
            long freeCutoff = System.currentTimeMillis() - maxFreeAge;
            HttpSocket hs;

            // free idle cache
            synchronized (freeIdle) {
                while (freeIdle.size() > 0) {
                    hs = freeIdle.firstElement();
                    if (hs.lastUsed < freeCutoff) {
                        freeIdle.removeElementAt(0);
                        hs.close();
                    } else {
                        break;
                    }
                }
            }

            // direct idle cache
            synchronized (idle) {
                while (idle.size() > 0) {
                    hs = idle.firstElement();
                    if (hs.lastUsed < cutoff) {
                        idle.removeElementAt(0);
                        hs.close();
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Closes every idle free socket at once. Sockets currently handed out are not in the list and
     * stay open.
     */
    public void clearFreePoolSocket() {
        synchronized (freeIdle) {
            // iterate over a copy, since elements are removed from freeIdle
            Enumeration<HttpSocket> enumeration = new Vector<HttpSocket>(freeIdle).elements();
            while (enumeration.hasMoreElements()) {
                HttpSocket httpSocket = enumeration.nextElement();
                if (null != httpSocket) {
                    freeIdle.removeElement(httpSocket);
                    httpSocket.close();
                }
            }
        }
    }

    /**
     * Lists the idle direct connections.
     */
    @Override
    public String toString() {

        String str;

        if (idle != null) {
            StringBuffer sb = new StringBuffer();
            synchronized (idle) {
                for (int i = 0; i < idle.size(); i++) {
                    HttpSocket hs = idle.elementAt(i);
                    sb.append(hs.toString() + ", ");
                }
            }
            str = sb.toString();
        } else {
            str = "(null)";
        }
        return str;
    }

}

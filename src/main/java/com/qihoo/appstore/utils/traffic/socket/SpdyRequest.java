/*
 * Request type whose connect only logs the URL and headers and then calls
 * mResponseHeaders.parse(). It opens no socket here, and disconnect and close do nothing.
 */
package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.Request;
import com.qihoo.appstore.utils.traffic.TrafficUtils;

import java.io.IOException;
import java.net.UnknownHostException;

public class SpdyRequest extends BaseNetRequest {

    private static final int PRIVATE_KEY = 0;

    public SpdyRequest(Request request, String host, int port) {
        super(request, host, port);
        TrafficUtils.i("traceX : spdy : " + request.url);
    }

    @Override
    public void connect() throws UnknownHostException, IOException {
        TrafficUtils.i("traceX : spdy : connect begin time = " + System.currentTimeMillis());
        TrafficUtils.i("traceX : P-Auth direct save traffic server" + request.getRequestHeaders());
        mResponseHeaders.parse();
    }

    @Override
    public void disconnect() {
    }

    @Override
    public void close() {
    }
}

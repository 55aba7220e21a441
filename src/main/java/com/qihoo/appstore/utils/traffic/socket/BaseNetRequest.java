package com.qihoo.appstore.utils.traffic.socket;

import com.qihoo.appstore.utils.traffic.Request;
import com.qihoo.appstore.utils.traffic.ResponseHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

/**
 * Every method here is a no-op. The defaults report HTTP/1.1 200 OK until a field is changed.
 */
public class BaseNetRequest {
    protected String mHost;
    protected int mPort;
    protected String mMessage;
    protected Request request;
    
    protected int mStatusCode = 200;
    protected String mResponseVer = "HTTP/1.1";
    protected String mStatusPhrase = "OK";
    public ResponseHeaders mResponseHeaders ;
    
    public BaseNetRequest(Request request,String host, int port) {
    	// request must be non-null, because its response headers are read before anything else.
    	mResponseHeaders = request.getResponseHeaders();
        mHost = host;
        mPort = port;
        this.request = request;   
    }
    
    public void connect() throws UnknownHostException, IOException {
        
    }
    
    /**
     * Gets the status code from an HTTP response message.
     */
    public int getResponseCode() {
        return mStatusCode;
    }
    
    /**
     * Gets the HTTP version from an HTTP response message.
     */
    public String getResponseVer() {
        return mResponseVer;
    }
    
    /**
     * Gets the HTTP response phrase. 
     * */
    public String getResponsePhrase() {
        return mStatusPhrase;
    }
    
    /**
     * Get HTTP response message
     * */
    public String getMessage() {
        return mMessage;
    }
    
    /** 
     * Opens a stream allowing to read from the associated socket. */
    public InputStream getInputStream() throws IOException {
        // Returns null here, so callers get no stream unless a subclass supplies one.
        return null;
    }
    
    public void disconnect() {
    }
    
    public void close()  {
    	
    }
    
    public void setKeepAlive(boolean keepAlive) {
        
    }
}

/*
 * Handles one HTTP exchange on an accepted client socket. It parses the request line, headers and
 * body from the socket stream. It then decides from the network type and the domain/path lists
 * whether the request uses the proxy and whether it passes the free list. When forwarding, it
 * writes a possibly rewritten start line and header block, then relays the upstream response to
 * the client with chunked, length-bounded or read-to-end framing. readRequestHeader must run
 * before the write and send methods, because it fills the method, resource, host, port, version
 * and flag fields they read, and the protected lists and flags must be set before it runs.
 */
package com.qihoo.appstore.utils.traffic;

import android.os.Build;
import android.text.TextUtils;

import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;
import com.qihoo.appstore.utils.user.ApplicationData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Request implements IRequestLogItem {

    // Http协议换行
    private static final byte[] CRLF = { '\r', '\n' };

    /**
     * Separator written between each header name and its value.
     */
    private static byte[] CNSP = { ':', ' ' };
    /**
     * Charset used to turn the hex chunk size into bytes in sendResponse.
     */
    private static final String CHARSET = "ISO-8859-1";
    /**
     * readRequestHeader gives up when the tenth line read is still blank: that read sets readCount
     * to 10, the loop breaks with an empty line, and the method returns false.
     */
    private static final int MAX_BLANKS = 10;
    
    /** 关于流量免费黑白名单中类型标识 */
    private static final String VIDEO_TYPE = "video";
    /**
     * Type tags that prefix freeBlackList entries written as "type@value".
     */
    private static final String AUDIO_TYPE = "audio";
    private static final String OTHER_TYPE = "other";

    private static final String SECRET_KEY = "YOUR_SECRET_KEY";
    
    /**
     * Collects debug timing text such as "Start:1000,Connected:250,"; written only while
     * ApplicationData.bAppdebug is set.
     */
    private StringBuilder timeStampBuilder;
    /**
     * Debug copy of the response body, emptied by clearResponse.
     */
    private StringBuilder logBodyBuilder;
    private StringBuilder logRequestHeaders;
    /**
     * Tags listed here get a time value in appendTimestamp; any other tag is appended bare.
     */
    private static HashSet<String> logTagNeedTimestamp = new HashSet<String>();
    private int localPort = 0;
    /**
     * Time of the last timed tag, so every timed tag after "Start" records a delta rather than an
     * absolute time.
     */
    private long lastTimestamp;
    /**
     * Used only to label the debug log line "free" or "direct".
     */
    private boolean isFree;

    static {
        logTagNeedTimestamp.add("Start");
        logTagNeedTimestamp.add("RequestHeaderParsed");
        logTagNeedTimestamp.add("Connected");
        logTagNeedTimestamp.add("RequestSent");
        logTagNeedTimestamp.add("StatusLineGot");
        logTagNeedTimestamp.add("End");
    }

    /**
     * Sets every request and response field to its empty default and wraps the socket streams. If
     * getting a stream throws, the error is only printed and in/out stay null. The network type is
     * sampled once here, so a later switch between wifi and mobile does not change apn for this
     * object.
     */
    public Request(Socket sock, int connectionId) {
        this.sock = sock;
        this.connectionId = connectionId;
        url = "";
        method = "";
        resource = "";
        version = "";
        requestHeaders = new RequestHeaders();
        requestBody = null;
        keepAlive = true;
        useProxy = false;
        host = "";
        port = 0;
        responseVersion = "";
        status = 200;
        statusPhrase = "OK";
        responseHeaders = new ResponseHeaders();
        startRequestTime = 0;
        endRequestTime = 0;
        try {
            in = new HttpInputStream(sock.getInputStream());
            out = sock.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        apn = isNetworkInWiFi() ? "wifi" : "3G";
        timeStampBuilder = new StringBuilder();
        logBodyBuilder = new StringBuilder();
        logRequestHeaders = new StringBuilder();
        appendTimestamp("Start");
    }

    private boolean isNetworkInWiFi() {
       return ApplicationData.isWiFiConnected();
    }

    /**
     * Resets parsed request and response fields for a new request on the same connection. The
     * debug builders, startRequestTime, apn and the lists are left untouched.
     */
    public void clear() {
        url = "";
        method = "";
        resource = "";
        version = "";
        requestHeaders.clear();
        requestBody = null;
        keepAlive = true;
        useProxy = false;
        host = "";
        port = 0;
        responseVersion = "";
        status = 200;
        statusPhrase = "OK";
        responseHeaders.clear();
    }

    /**
     * Resets only the response side and the logged body, leaving the parsed request so it can be
     * written upstream again.
     */
    public void clearResponse() {
        responseVersion = "";
        status = 200;
        statusPhrase = "OK";
        responseHeaders.clear();
        logBodyBuilder.delete(0, logBodyBuilder.length());
    }

    /**
     * Returns false at end of stream before a request line, after too many blank lines, or when no
     * target was parsed. clear() runs first so a keep-alive connection starts each request from
     * defaults.
     */
    public boolean readRequestHeader() throws IOException {

        TrafficUtils.i("request header parse ======> ");
        
        String line = null;
        startRequestTime = System.currentTimeMillis();
        clear();

        // Skip up to MAX_BLANKS empty lines before the request line
        int readCount = 0;
        do {
            line = in.readLine();
            ++readCount;
            if (line == null) {
                return false;
            }
            if (TextUtils.isEmpty(line)){
                if(readCount >= MAX_BLANKS){
                    break;
                }
                continue;
            }
            break;
        } while (true);

        if (TextUtils.isEmpty(line)) {
            return false;
        } else {
            // A line with fewer than two space-separated parts leaves method and url empty, so the
            // method returns false once the headers have been read.
            String[] arr = line.split(" ");
            if (arr != null && arr.length >= 2) {
                method = arr[0].trim();
                resource = url = arr[1].trim();
                if (arr.length >= 3) {
                    version = arr[2].trim();
                }
            }

            TrafficUtils.i("url : " + url);
            TrafficUtils.d("method : " + method);
            TrafficUtils.d("resource : " + resource);
            TrafficUtils.d("version : " + version);
        }

        // Headers are consumed even for a malformed request line, so the stream is past the header
        // block either way.
        requestHeaders.read(in);
        // HTTP/1.1 connections stay open unless the headers asked to close. Any other or missing
        // version stays open only if the headers asked for keep-alive: "HTTP/1.0" with no
        // Connection header therefore follows requestHeaders.keepAlive.
        if (!TextUtils.isEmpty(version) && version.endsWith("1.1")) {
            keepAlive = !requestHeaders.closeConnection;
        } else {
            keepAlive = requestHeaders.keepAlive;
        }

        if (TextUtils.isEmpty(resource)) {
            return false;
        }

        // Origin form such as "/index.html": the host comes from the Host header, and a missing
        // port (-1) becomes 443 for CONNECT and 80 otherwise.
        if (resource.startsWith("/")) {
            host = requestHeaders.host;
            port = requestHeaders.port == -1 ? isHttps() ? 443 : 80
                    : requestHeaders.port;
        } else {
            if (resource.startsWith("http")) {
                int index = resource.indexOf("//");
                if (index >= 0 && index + 2 < resource.length()) {
                    resource = resource.substring(index + 2);
                }
            }
            int index = resource.indexOf("/");
            String[] vals;
            if (index == -1) {
                vals = resource.split(":");
                resource = "/";
            } else {
                vals = resource.substring(0, index).split(":");
                resource = resource.substring(index);
            }
            if (vals != null && vals.length > 0) {
                host = vals[0].trim();
            } else {
                host = requestHeaders.host;
            }
            if(vals != null && vals.length > 1) {
                // A non-numeric port makes Integer.valueOf throw NumberFormatException, which is
                // not an IOException and leaves the method.
                port = Integer.valueOf(vals[1]);
            } else {
                port = requestHeaders.port == -1 ? isHttps() ? 443 : 80
                        : requestHeaders.port;
            }

            // Added only when missing, so a Host header sent by the client is kept as is.
            requestHeaders.putIfNotPresent("Host", host);
        }


        /**
         * wifi下不走代理，直接使用免流。
         */
        // The proxy is used only on a non-wifi network, with saving enabled, and with a non-empty
        // save blacklist that matches neither host nor url. A null or empty list turns it off. The
        // path check runs against url, the target as received, not the stripped resource.
        useProxy = saveEnabled
                && (!"wifi".equalsIgnoreCase(apn)) && saveBlackList != null &&
                saveBlackList.size() != 0 && !shouldBlockDomain(host, saveBlackList) &&
                !shouldBlockPath(url, saveBlackList);

        // True only when the list is non-empty and neither host nor url matched an "other" entry
        // ahead of the first video or audio entry.
        passInFreeBlackList = freeBlackList != null &&
                freeBlackList.size() != 0 && !shouldBlockFreeDomain(host, freeBlackList) &&
                !shouldBlockFreePath(url, freeBlackList);

        // Same test as useProxy but without the saveEnabled and wifi conditions, so the outcome of
        // the list check is known even when the proxy is off.
        passInSaveBlackList = saveBlackList != null &&
                saveBlackList.size() != 0 && !shouldBlockDomain(host, saveBlackList) &&
                !shouldBlockPath(url, saveBlackList);

        TrafficUtils.i("request header parse successfuly ======> ");

        appendTimestamp("RequestHeaderParsed");

        return true;
    }

    /**
     * Entries have the form type@prefix, and the part after "@" is read without a length check.
     * The scan stops at the first video or audio entry, so "other" entries after it are never
     * tested. Example: ["other@/ads", "video@x"] with url "/ads/1" matches the first entry and
     * returns true.
     */
    private boolean shouldBlockFreePath(final String url, final List<String> freeBlackList) {
        for (String item : freeBlackList){
            String[] strs = item.split("@");
            String itemType = strs[0];
            String blockPath = strs[1];
            if (itemType.equalsIgnoreCase(VIDEO_TYPE) || itemType.equalsIgnoreCase(AUDIO_TYPE)) {
                break;
            } else if (url != null && url.startsWith(blockPath) && itemType.equalsIgnoreCase(OTHER_TYPE)){
                return true;
            }
        }
        return false;
    }

    /**
     * Same scan as shouldBlockFreePath, but it tests substring containment. "other@cdn" blocks the
     * domain "img.cdn.net".
     */
    private boolean shouldBlockFreeDomain(final String domain, final List<String> freeBlackList) {
        for (String item : freeBlackList){
            String[] strs = item.split("@");
            String itemType = strs[0];
            String blockDomain = strs[1];
            if (itemType.equalsIgnoreCase(VIDEO_TYPE) || itemType.equalsIgnoreCase(AUDIO_TYPE)) {
                break;
            } else if (domain != null && domain.contains(blockDomain) && itemType.equalsIgnoreCase(OTHER_TYPE)){
                return true;
            }
        }
        return false;
    }

    /**
     * Prefix match against the url as received, so the entries must be written in that same form.
     */
    private boolean shouldBlockPath(final String path, final List<String> saveBlackList) {
        for (String blockPath : saveBlackList){
            if (path != null && path.startsWith(blockPath)){
                return true;
            }
        }
        return false;
    }

    /**
     * Substring match: the entry "example.com" blocks "img.example.com" as well as "example.com".
     */
    private boolean shouldBlockDomain(final String domain, final List<String> saveBlackList) {
        for (String blockDomain : saveBlackList){
            if (domain != null && domain.contains(blockDomain)){
                return true;
            }
        }
        return false;
    }

    /**
     * Reads exactly contentLength bytes in pieces of at most 512. For 1300 bytes the reads ask for
     * 512, 512, then 276. End of stream stops the loop and keeps what arrived. With no positive
     * length, requestBody stays null. The method returns true in every case that does not throw.
     */
    public boolean readRequestBody() throws IOException {

        TrafficUtils.i("request body parse ======> ");
        
        int bufferSize = 512;
        if (requestHeaders.contentLength > 0) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize];
            int need = requestHeaders.contentLength > bufferSize ? bufferSize
                    : (int) requestHeaders.contentLength;
            long have = 0;
            do {
                int count = in.read(buffer, 0, need);
                if (count != -1) {
                    body.write(buffer, 0, count);
                    have += count;
                    // Recomputed after each read so the last read never asks for more than the
                    // bytes still owed, leaving any following request in the stream.
                    need = (requestHeaders.contentLength - have) > bufferSize ? bufferSize
                            : (int) (requestHeaders.contentLength - have);
                    if (have < requestHeaders.contentLength) {
                        continue;
                    }
                }
                TrafficUtils.d(" body count : " + have);
                break;
            } while (true);
            requestBody = body.toByteArray();
        }

        TrafficUtils.i("request body parse successfuly ======> ");
        
        return true;
    }

    /**
     * Writes "METHOD SP target [SP version] CRLF". Overriding method changes this.method itself,
     * so later calls such as isHttps and sendResponse see "GET" too.
     */
    public void writeStartLineBytes(OutputStream os,boolean isFree) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        // This page is always requested with GET
        if ("http://tg.4399sy.com/uapis/channel/ahzs/1247.html".equalsIgnoreCase(url)) {
            this.method = "GET";
        }
        out.writeBytes(method);
        out.write(32);
        String newResource = resource;
        // In free mode the target is "/" because writeRequestHeadersBytes carries the real path in
        // the RealUri header.
        if (isFree) {
            newResource = "/";
        }else if(("Coolpad 8720L".equalsIgnoreCase(Build.MODEL)
                || "Coolpad 9970".equalsIgnoreCase(Build.MODEL))
                && "http://image.baidu.com/".equalsIgnoreCase(url)) {
            // These models get an absolute URI for this page
            newResource = "http://"+host+resource;
        }
        out.writeBytes(newResource);
        // The version is left out when the request line had only two parts.
        if (!TextUtils.isEmpty(version)) {
            out.write(32);
            out.writeBytes(version);
        }
        out.write(CRLF);
        
        TrafficUtils.d("method:" + method + " url:" + resource + " version:" + version);
    }

    /**
     * Free mode stores the original Host and path as RealHost/RealUri and adds a P-Auth header.
     * P-Auth is built from a JSON of phone, token, appid and time, passed to the helper for
     * encoding, and prefixed with verifyId. putIfNotPresent keeps the first values when the same
     * Request is written again. The other branch undoes this: it restores host from RealHost and
     * strips RealUri and P-Auth, so a request first sent in free mode can be resent directly.
     */
    public void writeRequestHeadersBytes(OutputStream os,boolean isFree) throws IOException {
        DataOutputStream out = new DataOutputStream(os);
        String host = requestHeaders.get("host");
        if (isFree) {
            if(!TextUtils.isEmpty(host))
                requestHeaders.putIfNotPresent("RealHost", host);
            requestHeaders.putIfNotPresent("RealUri", resource);

            Map<String,String> paraMap = new HashMap<String, String>();
            paraMap.put("phone", TrafficFreeHelper.getFreeTelephoneNumber());
            paraMap.put("token", TrafficFreeHelper.token());
            paraMap.put("appid", TrafficFreeHelper.appId());
            paraMap.put("time", String.valueOf(System.currentTimeMillis()));

            JSONObject authObj = new JSONObject(paraMap);
            String authInfo = authObj.toString();

            String encodeStr = TrafficFreeHelper.getFreeSocketEncryptPAuthHeader(authInfo);
            // URL-encoded as UTF-8 so the value fits on a single header line.
            encodeStr = URLEncoder.encode(TrafficFreeHelper.verifyId() + encodeStr,"UTF-8");
            requestHeaders.putIfNotPresent("P-Auth", encodeStr);
        }else{
            String realHost = requestHeaders.get("RealHost");
            if(!TextUtils.isEmpty(realHost)) {
                requestHeaders.put("host",realHost);
                requestHeaders.remove("RealHost");
            }
            String realResource = requestHeaders.get("RealUri");
            if(!TextUtils.isEmpty(realResource)) {
                requestHeaders.remove("RealUri");
            }
            String pAuth = requestHeaders.get("P-Auth");
            if(!TextUtils.isEmpty(pAuth)) {
                requestHeaders.remove("P-Auth");
            }
        }
        // For Host in free mode, the stored value is replaced before it is written, so the header
        // sent is the helper's host. The original remains only in RealHost, added earlier in this
        // method.
        for (int i = 0, size = requestHeaders.size(); i < size; i++) {
            out.writeBytes(requestHeaders.getKey(i));
            out.write(CNSP);
            if (requestHeaders.getKey(i).equalsIgnoreCase("host") && isFree) {
                requestHeaders.put(i, TrafficFreeHelper.host());
            }
            out.writeBytes(requestHeaders.get(i));
            out.write(CRLF);
        }
        // The empty line ends the header block; the flush pushes it out before any body is
        // written.
        out.write(CRLF);
        out.flush();
        
        TrafficUtils.d("request headers : " + requestHeaders.toString());
    }

    /**
     * Writes the status line and every response header to the client socket, then flushes so the
     * client gets the headers before the body.
     */
    public void sendResponseHeaders() throws IOException {
        DataOutputStream out = new DataOutputStream(this.out);
        out.writeBytes(responseVersion);
        out.write(32);
        out.writeBytes("" + status);
        out.write(32);
        out.writeBytes(statusPhrase);
        out.write(CRLF);
        for (int i = 0, size = responseHeaders.size(); i < size; i++) {
            out.writeBytes(responseHeaders.getKey(i));
            out.write(CNSP);
            out.writeBytes(responseHeaders.get(i));
            out.write(CRLF);
        }
        out.write(CRLF);
        
        out.flush();
        
        TrafficUtils.d("response headers : " + responseHeaders.toString());
    }

    /**
     * There is no body for HEAD, 204, 304 or any 1xx status; for example 101/100 is 1. setSize
     * then records 0. The Transfer-Encoding header must be added before sendResponseHeaders, since
     * headers cannot change once written.
     */
    public void sendResponse(InputStream in) throws IOException {
        boolean hasBody = !"HEAD".equalsIgnoreCase(method) && status != 204
                && status != 304 && (status / 100) != 1;
        int size = 0;
        HttpInputStream hin = new HttpInputStream(in);
        int type = responseHeaders.getLengthType();
        if (type == ResponseHeaders.LENGTH_TYPE_CHUNK) {
            responseHeaders.add("Transfer-Encoding", "chunked");
        }
        sendResponseHeaders();
        int bufferSize = 1024;
        int count = 0;
        byte[] buf = new byte[bufferSize];
        if (hasBody) {
            if (type == ResponseHeaders.LENGTH_TYPE_CHUNK) {
                // Each read goes out as its own chunk: a read of 300 bytes is written as "12c",
                // CRLF, the data, CRLF. End of stream writes the final "0" chunk and an empty
                // trailer.
                do {
                    count = hin.read(buf);
                    if (count < 0) {
                        // last chunk
                        this.out.write('0');
                        this.out.write(CRLF);
                        this.out.write(CRLF);
                        break;
                    } else {
                        size += count;
                        out.write(Integer.toHexString(count).getBytes(
                                CHARSET));
                        out.write(CRLF);
                        out.write(buf, 0, count);
                        out.write(CRLF);
                    }
                } while (true);
            } else {
                // The length-bounded case copies up to contentLength bytes; the close case passes
                // -1 as the length to copyTo.
                if (type == ResponseHeaders.LENGTH_TYPE_CONTENT_LENGTH) {
                    size = hin.copyTo(out, (int)responseHeaders.contentLength, buf);
                } else if (type == ResponseHeaders.LENGTH_TYPE_CONNECTION_CLOSE) {
                    size = hin.copyTo(out, -1, buf);
                }
            }
        }
        setSize(size);
    }

    public byte[] getRequestBody() {
        return requestBody;
    }

    public boolean shouldKeepAlive() {
        return keepAlive;
    }

    public String getMethod() {
        return method;
    }

    public ResponseHeaders getResponseHeaders() {
        return responseHeaders;
    }

    public RequestHeaders getRequestHeaders() {
        return requestHeaders;
    }

    /**
     * A CONNECT request is treated as a tunnel, which picks 443 as the default port in
     * readRequestHeader.
     */
    public boolean isHttps() {
        return "CONNECT".equalsIgnoreCase(method);
    }

    /**
     * Maps a status code to its reason phrase. Any code not listed, such as 418, yields "Error".
     */
    public static String getStatusPhrase(int code) {
        String phrase = "Error";
        switch (code) {
            case 100: {
                phrase = "Continue";
                break;
            }
            case 101: {
                phrase = "Switching Protocols";
                break;
            }

            case 200: {
                phrase = "OK";
                break;
            }
            case 201: {
                phrase = "Created";
                break;
            }
            case 202: {
                phrase = "Accepted";
                break;
            }
            case 203: {
                phrase = "Non-Authoritative Information";
                break;
            }
            case 204: {
                phrase = "No Content";
                break;
            }
            case 205: {
                phrase = "Reset Content";
                break;
            }
            case 206: {
                phrase = "Partial Content";
                break;
            }

            case 300: {
                phrase = "Multiple Choices";
                break;
            }
            case 301: {
                phrase = "Moved Permanently";
                break;
            }
            case 302: {
                phrase = "Moved Temporarily";
                break;
            }
            case 303: {
                phrase = "See Other";
                break;
            }
            case 304: {
                phrase = "Not Modified";
                break;
            }
            case 305: {
                phrase = "Use Proxy";
                break;
            }

            case 400: {
                phrase = "Bad Request";
                break;
            }
            case 401: {
                phrase = "Unauthorized";
                break;
            }
            case 402: {
                phrase = "Payment Required";
                break;
            }
            case 403: {
                phrase = "Forbidden";
                break;
            }
            case 404: {
                phrase = "Not Found";
                break;
            }
            case 405: {
                phrase = "Method Not Allowed";
                break;
            }
            case 406: {
                phrase = "Not Acceptable";
                break;
            }
            case 407: {
                phrase = "Proxy Authentication Required";
                break;
            }
            case 408: {
                phrase = "Request Time-out";
                break;
            }
            case 409: {
                phrase = "Conflict";
                break;
            }
            case 410: {
                phrase = "Gone";
                break;
            }
            case 411: {
                phrase = "Length Required";
                break;
            }
            case 412: {
                phrase = "Precondition Failed";
                break;
            }
            case 413: {
                phrase = "Request Entity Too Large";
                break;
            }
            case 414: {
                phrase = "Request-URI Too Large";
                break;
            }
            case 415: {
                phrase = "Unsupported Media Type";
                break;
            }

            case 500: {
                phrase = "Server Error";
                break;
            }
            case 501: {
                phrase = "Not Implemented";
                break;
            }
            case 502: {
                phrase = "Bad Gateway";
                break;
            }
            case 503: {
                phrase = "Service Unavailable";
                break;
            }
            case 504: {
                phrase = "Gateway Time-out";
                break;
            }
            case 505: {
                phrase = "HTTP Version not supported";
                break;
            }

            default:
                phrase = "Error";
        }
        return phrase;
    }

    Socket sock;

    /**
     * Socket streams, set by the constructor; the response is written to out.
     */
    public HttpInputStream in;
    public OutputStream out;
    /**
     * Request target exactly as received; the block lists and the debug log use this form.
     */
    public String url;
    int connectionId;

    String method;
    /**
     * Path part of the target after readRequestHeader, always beginning with "/" for a request
     * that parsed.
     */
    String resource;
    String version;

    RequestHeaders requestHeaders;

    byte[] requestBody;
    /**
     * Decided by readRequestHeader from the version and the Connection headers; read through
     * shouldKeepAlive.
     */
    boolean keepAlive;
    /**
     * True only when readRequestHeader's conditions (not wifi, saving on, list passed) all hold.
     */
    boolean useProxy;

    String host;
    int port;

    String responseVersion;
    int status;
    String statusPhrase;
    ResponseHeaders responseHeaders;
    ByteArrayOutputStream responseBody;
    /**
     * Either "wifi" or "3G", fixed in the constructor.
     */
    protected String apn;
    boolean passInFreeBlackList;
    boolean passInSaveBlackList;
    
    protected long startRequestTime;
    protected long endRequestTime;

    /**
     * Set by the caller before readRequestHeader; freeBlackList entries are "type@value" and
     * saveBlackList entries are plain strings.
     */
    protected List<String> freeBlackList;
    protected List<String> saveBlackList;
    protected boolean saveEnabled;
    protected boolean freeEnabled;
    protected boolean needDotting = false;
    private String dnsLookupIp = "";
    private long size = 0;
    private long upTime = 0;


    @Override
    public void appendTimestamp(String header) {
        if (timeStampBuilder != null && ApplicationData.bAppdebug) {
            if(logTagNeedTimestamp.contains(header)){
                long curTimestamp = System.currentTimeMillis();
                timeStampBuilder.append(header).append(":");
                if ("Start".equalsIgnoreCase(header)) {
                    timeStampBuilder.append(curTimestamp);
                }else{
                    timeStampBuilder.append(curTimestamp - lastTimestamp);
                }

                if(!"End".equalsIgnoreCase(header)){
                    timeStampBuilder.append(",");
                }

                lastTimestamp = curTimestamp;
            }else{
                timeStampBuilder.append(header).append(",");
            }
        }
    }

    @Override
    public void completeRequestInfo(String statusCode) {
        if(timeStampBuilder != null && ApplicationData.bAppdebug){
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append(this.url).append("**");
            logBuilder.append(localPort).append("**");
            logBuilder.append(TrafficFreeHelper.verifyId()).append("**");
            logBuilder.append(isFree ? "free":"direct").append("**");
            logBuilder.append(statusCode).append("**");
            timeStampBuilder.insert(0,logBuilder.toString());
        }
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }

    public String getDnsLookupIp() {
        return dnsLookupIp;
    }

    public void setDnsLookupIp(String dnsLookupIp) {
        this.dnsLookupIp = dnsLookupIp;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getUpTime() {
        return upTime;
    }

    public void setUpTime(long upTime) {
        this.upTime = upTime;
    }

    @Override
    public String getTimestampLog() {
        // Returns an empty string only when no builder exists; when debug is off the builder
        // simply stays empty.
        return timeStampBuilder == null ? "":timeStampBuilder.toString();
    }

    @Override
    public void appendLogBody(String msg) {
        if(logBodyBuilder != null && ApplicationData.bAppdebug){
            logBodyBuilder.append(msg);
        }
    }

    @Override
    public String getLogBody() {
        // Wraps the logged body under a "[Response Body]" heading, whether or not anything was
        // logged.
        return logBodyBuilder == null ? "":"[Response Body]\r\n" + logBodyBuilder.toString()+"\r\n";
    }

    @Override
    public String getLogHeaders() {
        String result = "";
        if(logRequestHeaders != null){
            String lineSeparator = System.getProperty("line.separator");
            String host = "";
            try {
                host = requestHeaders.get("host");
                SocketAddress sockaddr = new InetSocketAddress(host,port);
                host = sockaddr.toString();
            } catch (Exception e) {
                host = "";
            }
            logRequestHeaders.append("[Request URL]").append(lineSeparator);
            logRequestHeaders.append("  ").append(url).append(lineSeparator);
            logRequestHeaders.append("  ").append(host).append(lineSeparator);
            // A new SimpleDateFormat per line, in the default time zone; a time still at 0 prints
            // as the epoch.
            logRequestHeaders.append("  ").append("StartTime: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(startRequestTime))).append(lineSeparator);
            logRequestHeaders.append("  ").append("EndTime: ").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(endRequestTime))).append(lineSeparator);
            logRequestHeaders.append("[General]").append(lineSeparator);
            logRequestHeaders.append("  ").append("Request Method: ").append(method).append(" ").append(responseVersion).append(lineSeparator);
            logRequestHeaders.append("  ").append("Status Code: ").append(status).append(" ").append(statusPhrase).append(lineSeparator);
            logRequestHeaders.append("[Request Headers]").append(lineSeparator).append(requestHeaders.string()).append(lineSeparator);
            logRequestHeaders.append("[Response Headers]").append(lineSeparator).append(responseHeaders.string()).append(lineSeparator);
            result = logRequestHeaders.toString();
        }
        return result;
    }
}

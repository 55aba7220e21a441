/*
 * Answers proxied plain-HTTP requests by choosing an upstream connection, forwarding the request
 * and streaming the reply back to the client. respond reads the request body once and picks one of
 * three connections: a free-traffic HttpRequest, a SpdyRequest or a direct HttpRequest. It
 * connects, then acts on the status code: 5xx, 400 and 404 fail, 8xx codes trigger re-logon or
 * proxy back-off plus a direct retry, and anything else is sent to the client. Retries call
 * respond recursively on the same request, so the counters and flags that init resets carry across
 * those calls and bound them. If the handler is reused, init has to run between requests, or
 * counters left at 1 would block the next request's retries.
 */
package com.qihoo.appstore.utils.traffic;

import android.text.TextUtils;

import com.qihoo.appstore.utils.traffic.socket.BaseNetRequest;
import com.qihoo.appstore.utils.traffic.socket.HttpRequest;
import com.qihoo.appstore.utils.traffic.socket.SimpleHttpSocketPool;
import com.qihoo.appstore.utils.traffic.socket.SpdyRequest;
import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;
import com.qihoo.appstore.utils.user.ApplicationData;
import com.qihoo.appstore.utils.user.BaoHeOnlyPref;

import io.dcloud.common.adapter.util.Logger;
import io.dcloud.feature.qihoo.traffic.QihooTrafficFree;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理流量节省请求，先向免流量服务器发送请求，根据返回结果做出相应处理
 */
public class RequestHandler extends BaseRequestHandler{

    private static final String SAVE_HOST = "traffic-save.example";
    private static final int SAVE_PORT = 80;
    /**
     * While true, the free branch is skipped, so the attempt goes to the spdy or direct branch
     * instead.
     */
    boolean goDirect = false;
    private static final String TAG = "qihoolife";

    /**
     * 重试次数、认证重试次数和读取请求Body标志位，由init初始化
     */
    int retryTime, authRetry;
    boolean bodyRead;
    @Override
    public void init() {
        retryTime = 0;
        authRetry = 0;
        bodyRead = false;
        goDirect = false;
    }

    /**
     * https请求不处理
     */
    @Override
    public boolean matchRequest(Request request) {
        // Only non-HTTPS requests are accepted; an HTTPS request makes this return false.
        return !request.isHttps();
    }


    @Override
    public boolean respond(Request request) throws IOException {
        TrafficUtils.i("response ======> ");

        // Starts as null so the outer finally only closes a connection object that was actually
        // built.
        BaseNetRequest target = null;
        if (request != null) {
            //读取请求BODY
            if(!bodyRead){
                // The flag keeps recursive retries from reading the client body a second time.
                request.readRequestBody();
                bodyRead = true;
            }

            // Runs on every attempt, including each recursive retry.
            request.clearResponse();

            boolean isSpdyRequest = false;

            boolean isFree = TrafficFreeHelper.isAllowFree(request.url);

            // This flag only opens the spdy branch, which also needs useProxy and a platform that
            // passes the beforeGINGERBREAD check.
            if (request.passInSaveBlackList) {
                isSpdyRequest = true;
            }
            //下载类型url不走免流量请求
            if (shouldBlockDownloadUrl(request.url)) {
                isFree = false;
                isSpdyRequest = false;
            }

            // The label uses isFree before goDirect is consulted, so a direct retry after an 8xx
            // code is still labelled FreeRequest.
            request.appendTimestamp((isFree) ? "FreeRequest" : "DirectRequest");
            try {

                // goDirect is set after an 8xx code and holds for the retries of this request;
                // init resets it.
                if (isFree && !goDirect) {
                    TrafficUtils.i("traceX : free : " + request.url);
                    // Connects to the request's own host and port; the true free flag is what
                    // separates this from the direct branch.
                    target = new HttpRequest(request, request.host, request.port, isFree);
                } else if (request.useProxy && isSpdyRequest && !TrafficFreeHelper.beforeGINGERBREAD()) {
                    //安卓2.2强制不使用spdy
                    TrafficUtils.i("traceX : spdy : " + request.url);

                    try {
                        // Construction failures thrown as Error fall back to a non-free direct
                        // HttpRequest; exceptions are not caught here and reach the outer try.
                        target = new SpdyRequest(request, request.host, request.port);

                        TrafficUtils.i("traceX : spdy : " + request.requestHeaders);

                    } catch (Error e) {
                        // spdy不可用时改为直连
                        TrafficUtils.i("traceX : direct : " + request.url);
                        target = new HttpRequest(request, request.host, request.port, false);
                    }
                } else {
                    TrafficUtils.i("traceX : direct : " + request.url);
                    // Cleared so the direct request is built without the free flag, including when
                    // a goDirect retry lands here.
                    isFree = false;
                    target = new HttpRequest(request, request.host, request.port, isFree);
                }

                try{
                    target.connect();
                }catch (IOException e){
                    e.printStackTrace();
                    TrafficUtils.e("traceX : connect exception : " + e.getLocalizedMessage());

                    target.disconnect();

                    if(request.useProxy){
                        //通知服务器可能挂了
                        TrafficProxy.getInstance().disableServerProxyForConnectionFailure();
                    }

                    // fail
                    if (retryTime++ < 1) {
                        // retryTime is shared with the 8xx path: the first failure tests 0 < 1 and
                        // retries, a second tests 1 < 1 and gives up. Clearing useProxy closes the
                        // spdy branch, but a free request still takes the free branch on retry
                        // because that branch does not test useProxy.
                        request.useProxy = false; //直连服务器
                        return respond(request);            //重试一次
                    } else {
                        request.completeRequestInfo("RequestHandlerFailConnect");
                        return false;
                    }
                }

                // The status line is available once connect returns; everything below branches on
                // request.status.
                request.status = target.getResponseCode();
                request.responseVersion = target.getResponseVer();
                request.statusPhrase = target.getResponsePhrase();
                TrafficUtils.d("traceX : " + request.url + ", response status line : " + request.responseVersion + " " + request.status + " " + request.statusPhrase);

                //服务器返回5xx
                if (request.status >= 500 && request.status <= 599) {
                    request.completeRequestInfo("RequestHandlerFailServerError5XX");
                    return false;
                }

                // Only 400 and 404 end here; other 4xx codes are streamed to the client like a
                // normal reply.
                if(request.status == 400 || request.status == 404){
                    TrafficUtils.d("traceX: response status == 4XX");
                    request.completeRequestInfo("RequestHandlerFailServerError4XX");
                    return false;
                }

                // Every 8xx code reaches the direct-retry block after the switch unless a case has
                // already returned through its own re-logon retry.
                if (request.status >= 800 && request.status <= 899) {
                    //服务器自定义错误码
                    switch (request.status) {
                        case 811:
                            String phoneNumber = BaoHeOnlyPref.getStringSetting("traffic_free_key_phone_number", "");
                            String userKey = BaoHeOnlyPref.getStringSetting(ApplicationData.KEY_USER_KEY(), "");
                            Logger.e(TAG, "error code : 811");
                            // If either stored value is empty, the free pool is cleared and one
                            // re-logon retry is made; once authRetry is spent, execution goes on
                            // to logon with the empty values.
                            if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(userKey)) {
                                Logger.e(TAG, "empty phone number or userkey");
                                ((SimpleHttpSocketPool) HttpRequest.pool).clearFreePoolSocket();
                                TrafficFreeHelper.reLogon();
                                if (authRetry++ < 1) {
                                    //重新登陆流程
                                    target.disconnect();
                                    return respond(request);
                                }
                            }
                            String logonStr = ApplicationData.logon(new TrafficFreeHelper(), phoneNumber, userKey);
                            Logger.e(TAG, "logon result : " + logonStr);

                            // An empty result gets the same single re-logon retry; past that
                            // limit, parsing the empty string fails and logonCode stays -1.
                            if (TextUtils.isEmpty(logonStr)) {
                                Logger.e(TAG, "logon result is empty");

                                ((SimpleHttpSocketPool) HttpRequest.pool).clearFreePoolSocket();
                                TrafficFreeHelper.reLogon();
                                if (authRetry++ < 1) {
                                    //重新登陆流程
                                    target.disconnect();
                                    return respond(request);
                                }
                            }

                            int logonCode = -1;
                            try {
                                JSONObject logonResultJson = new JSONObject(logonStr);
                                logonCode = logonResultJson.optInt("code", -1);
                            } catch (JSONException e) {
                                logonCode = -1;
                            }

                            Logger.e(TAG, "logon error code : " + logonCode);

                            // Only -16 and -18 stop the proxy and report the state; any other
                            // code, including -1 from a parse failure, re-logs on and retries if
                            // authRetry allows.
                            if (logonCode == -16 || logonCode == -18) {
                                // 不能免流用户

                                TrafficProxy.getInstance().stop();

                                QihooTrafficFree.onTrafficStateChange(request.status, logonCode);
                            } else {
                                ((SimpleHttpSocketPool) HttpRequest.pool).clearFreePoolSocket();
                                TrafficFreeHelper.reLogon();
                                if (authRetry++ < 1) {
                                    //重新登陆流程
                                    target.disconnect();
                                    return respond(request);
                                }
                            }

                            // Leaving the switch still leads to the direct-retry block below, so
                            // an 811 reply can end with a direct retry.
                            break;

                        case 812:
                            //用户认证过期，重新登陆并重试
                            ((SimpleHttpSocketPool) HttpRequest.pool).clearFreePoolSocket();
                            TrafficFreeHelper.reLogon();
                            // authRetry is shared by every re-logon path in 811 and 812, so one
                            // request gets at most one re-logon retry in total.
                            if (authRetry++ < 1) {
                                //重新登陆流程
                                target.disconnect();
                                return respond(request);
                            }

                            break;

                        case 803:
                        case 802:
                        case 801:
                            // sl-expires is parsed by ResponseHeaders and multiplied by 1000 here,
                            // so a value of 30 gives disableServerProxyForPeriod(30000); zero or
                            // absent means no back-off.
                            int expire = request.responseHeaders.expire;
                            if (expire > 0) {
                                // 在服务器给出的时间内不走服务器代理
                                TrafficUtils.d("server expire : " + expire);
                                TrafficProxy.getInstance().disableServerProxyForPeriod(expire * 1000);
                            }
                            break;

                        case 815:
                            // 815 has no logon code, so -1 is passed with the status.
                            QihooTrafficFree.onTrafficStateChange(request.status, -1);
                            break;

                    }

                    //改为直连原服务器重试一次
                    if (retryTime++ < 1) {
                        // goDirect makes the next attempt skip the free branch. Because retryTime
                        // is shared, a request that already retried after a connect failure fails
                        // here with RequestHandlerFailServerError8XX instead.
                        TrafficUtils.d("traceX : response status : " + request.status + " try original server!");
                        request.useProxy = false;
                        goDirect = true;
                        target.disconnect();
                        return respond(request);
                    } else {
                        request.completeRequestInfo("RequestHandlerFailServerError8XX");
                        return false;
                    }
                }

                TrafficUtils.d("traceX : response status line : " + request.responseVersion + " " + request.status + " " + request.statusPhrase);

                //mime类型判断忽略大小写
                String contentType = request.responseHeaders.get("Content-Type");
                // Only a 200 GET reply with an HTML content type from an HttpRequest qualifies, so
                // spdy replies never do.
                request.needDotting = contentType != null && contentType.toLowerCase().startsWith("text/html") && request.status == 200 && "GET".equalsIgnoreCase(request.method) && target instanceof HttpRequest;
                // If sendResponse throws, keep-alive is turned off before the outer finally closes
                // the target, and the exception still propagates.
                boolean success = false;
                try {
                    request.sendResponse(target.getInputStream());
                    success = true;
                } finally {
                    if (!success) {
                        target.setKeepAlive(false);
                    }
                }

                //统计节省流量
                long saveTraffic = request.responseHeaders.saveByteLength;
                if(saveTraffic > 0){
                    TrafficUtils.i("traffic saved : "+saveTraffic);
                    TrafficProxy.getInstance().countTraffic(saveTraffic);
                }
            } finally {
                // Runs on every exit from the try, including early returns; for a recursive retry
                // it closes this attempt's target only after the nested call returns.
                if(target != null) target.close();
            }
            TrafficUtils.i("response success!");
            request.completeRequestInfo("RequestHandlerSuccess");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extensions that mark a URL as a download for shouldBlockDownloadUrl.
     */
    private static final String[] FLOW_PROXY_BLACK_LIST = {".zip", ".rar", ".cab", ".7z", ".tar", ".gz",
                    ".gzip", ".iso", ".bin", ".dat", ".vcd", ".doc", ".ppt", ".xls", ".txt", ".chm",
                    ".mpeg", ".avi", ".rm", ".wmv", ".mkv", ".asf", ".mpg",".rmvb",".mov",
                    ".mp3",".wav", ".swf", ".apk", ".docx", ".pptx", ".exe", ".et", ".pdf", ".ipa",};

    private boolean isBlockSpdyRequest(BaseNetRequest target, Request request) {
        if (target instanceof SpdyRequest && request.url.contains(".hunantv.com")) {
            return true;
        }

        return false;
    }

    private boolean shouldBlockDownloadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            final int n = FLOW_PROXY_BLACK_LIST.length;
            for (int i = 0; i < n; i++) {
                String ext = FLOW_PROXY_BLACK_LIST[i];
                if (url.endsWith(ext)) {
                    return true;
                } else {
                    // 匹配url中包含ext的情况
                    if (url.contains(ext)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}

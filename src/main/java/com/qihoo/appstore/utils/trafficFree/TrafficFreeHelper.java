/*
 * Talks to a carrier's traffic-free service and builds the P-Auth header that the stored portal
 * checks. Each request picks a server domain from the SIM's subscriber ID prefix and sends a GET
 * for an SMS code, binding, user info, traffic or logon. The phone number, token, user key and
 * portal "host:port" are all kept in BaoHeOnlyPref. The JSON-returning calls save any "newuserkey"
 * from a successful reply, so later calls must read the key again rather than reuse an older copy.
 * All network calls block the calling thread.
 */
package com.qihoo.appstore.utils.trafficFree;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.qihoo.appstore.utils.user.ApplicationData;
import com.qihoo.appstore.utils.user.BaoHeOnlyPref;

import io.dcloud.common.adapter.util.Logger;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficFreeHelper {
    public static final String APP_ID = "2";
    private static final String FIXED_KEY = "FIXED_KEY_PLACEHOLDER";
    private static final String TAG = "TrafficFreeHelper";
    private static final String URL_GET_SMS_CODE = "/api/v1/bind/getsmscode?usernum=%1$s&appid=2";
    private static final String URL_BIND = "/api/v1/bind/bind?usernum=%1$s&smscode=%2$s&wid=%3$s&appid=2";
    private static final String URL_GET_FULL_INFO = "/api/v1/user/getFullInfo?usernum=%1$s&userkey=%2$s&appid=2";
    private static final String URL_GET_TRAFFIC = "/api/v1/user/gettraffic?usernum=%1$s&userkey=%2$s&month=%3$s&appid=2";
    private static final String URL_LOGON = "/api/v1/logon/logon?usernum=%1$s&userkey=%2$s&wid=%3$s&appid=2";
    private static final String URL_CM = "cm1.carrier-free.example";
    private static final String URL_CU = "cu1.carrier-free.example";

    /**
     * Counts retries after the first attempt, so getContent tries at most three times.
     */
    private static final int RETRY_COUNT = 2;

    private static final int MOBILE_NETWORK_TYPE_CM = 1;
    private static final int MOBILE_NETWORK_TYPE_UNI = 2;
    private static final int MOBILE_NETWORK_TYPE_CT = 3;

    public void test(Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

    }

    public static String getFreeTelephoneNumber() {
        return BaoHeOnlyPref.getStringSetting("traffic_free_key_phone_number", null);
    }

    public static String appId() {
        return APP_ID;
    }

    /**
     * The device ID from ApplicationData; it prefixes every P-Auth value and also seeds the
     * encryption secret.
     */
    public static String verifyId() {
        return ApplicationData.getIMEI2(ApplicationData.getInstance());
    }

    public static String token() {
        return BaoHeOnlyPref.getStringSetting("traffic_free_key_token", null);
    }

    public static boolean beforeGINGERBREAD() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * 获取当前运营商
     *
     * @return 1-cm移动 2-uni联通  3-ct电信
     */
    private static int getMobileNetworkType() {
        // Each constant is only compared as a prefix of the subscriber ID; no other prefixes are
        // recognised.
        final String CM = "46000";
        final String CA = "46002";
        final String CM2 = "46007";
        final String UNI = "46001";
        final String CT = "46003";

        // Type 1 is the fallback: a null ID, a SecurityException (which leaves the ID null) and an
        // unlisted prefix all end up here.
        int type = MOBILE_NETWORK_TYPE_CM;
        TelephonyManager tm = (TelephonyManager) ApplicationData.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String imsiString = null;
        try {
            imsiString = tm.getSubscriberId();
        } catch (SecurityException ignore) {
        }
        if (imsiString == null || imsiString.startsWith(CM)
                || imsiString.startsWith(CA) || imsiString.startsWith(CM2)) {
            type = MOBILE_NETWORK_TYPE_CM;
        } else if (imsiString.startsWith(UNI)) {
            type = MOBILE_NETWORK_TYPE_UNI;
        } else if (imsiString.startsWith(CT)) {
            type = MOBILE_NETWORK_TYPE_CT;
        }
        return type;
    }

    /**
     * 获取Host值
     */
    public static String host() {
        String host = null;
        String portal = getPortalDomain();
        // The portal is stored as "host:port"; for "gw.example:8080" this returns "gw.example",
        // while a missing value or one without a colon gives null.
        if (!TextUtils.isEmpty(portal) && portal.contains(":")) {
            host = portal.split(":")[0];
        }
        return host;
    }

    public static String getPortalDomain() {
        return BaoHeOnlyPref.getStringSetting("traffic_free_key_portal_domain", null);
    }

    public static void reLogon() {
        // Reads the stored phone number and user key and passes them, with a new helper instance,
        // to ApplicationData.logon.
        TrafficFreeHelper helper = new TrafficFreeHelper();
        String number = BaoHeOnlyPref.getStringSetting("traffic_free_key_phone_number", null);
        String userKey = BaoHeOnlyPref.getStringSetting(ApplicationData.KEY_USER_KEY(), null);
        ApplicationData.logon(helper, number, userKey);
    }

    public static boolean isAllowFree(String url) {
        // Free routing needs all of these: a non-null URL that is neither an asset nor a file URL,
        // mobile data rather than WiFi, a stored portal, and a carrier other than type 3. Any
        // failing check returns false.
        return url != null
            && !URLUtil.isAssetUrl(url)
            && !URLUtil.isFileUrl(url)
            && !ApplicationData.isWiFiConnected()
            && !TextUtils.isEmpty(getPortalDomain())
            && MOBILE_NETWORK_TYPE_CT != getMobileNetworkType();
    }

    /**
     * 获取验证码
     *
     * @param phoneNumber 手机号
     * @return 服务器返回的原始内容
     */
    public String getSmsCode(String phoneNumber) {
        // buildUrl prepends the carrier domain; String.format then fills %1$s with the phone
        // number exactly as given.
        String url = buildUrl(URL_GET_SMS_CODE);
        url = String.format(url, phoneNumber);
        String result = getContent(url);
        return result;
    }

    /**
     * 绑定手机号
     *
     * @param phoneNumber 手机号
     * @param smsCode     验证码
     * @param wid         wid
     * @return 服务器返回的原始内容
     */
    public String bind(String phoneNumber, String smsCode, String wid) {
        String url = buildUrl(URL_BIND);
        url = String.format(url, phoneNumber, smsCode, wid);
        String result = getContent(url);
        Logger.e(TAG, "bind result : " + result);
        return result;
    }

    /**
     * 获取绑定的用户信息
     *
     * @param phoneNumber 手机号
     * @param userKey     用户的key
     * @return code=0时返回content，否则为null
     */
    public JSONObject getFullInfo(String phoneNumber, String userKey) {
        String url = buildUrl(URL_GET_FULL_INFO);
        url = String.format(url, phoneNumber, userKey);
        String result = getContent(url);
        // ResultObj turns a null or unparseable reply into code -1, so a network failure returns
        // null here in the same way as a non-zero code.
        ResultObj<JSONObject> obj = new ResultObj<JSONObject>(result);
        JSONObject jsonObject = null;
        if (obj.isSucceed()) {
            // A successful reply may carry a rotated key, which is saved before returning so the
            // next call reads the new one.
            updateUserKey(obj.content);
            jsonObject = obj.content;
        }
        return jsonObject;
    }

    /**
     * Sends the same request as getFullInfo but returns the raw text and never touches the stored
     * key.
     */
    public String getFullStringInfo(String phoneNumber, String userKey) {
        String url = buildUrl(URL_GET_FULL_INFO);
        url = String.format(url, phoneNumber, userKey);
        String result = getContent(url);
        return result;
    }

    /**
     * 获取月使用流量信息
     *
     * @param phoneNumber 手机号
     * @param userKey     用户key
     * @param month       月份
     * @return code=0时返回content，否则为null
     */
    public JSONObject getTraffic(String phoneNumber, String userKey, String month) {
        String url = buildUrl(URL_GET_TRAFFIC);
        url = String.format(url, phoneNumber, userKey, month);
        String result = getContent(url);
        ResultObj<JSONObject> obj = new ResultObj<JSONObject>(result);
        JSONObject jsonObject = null;
        if (obj.isSucceed()) {
            updateUserKey(obj.content);
            jsonObject = obj.content;
        }
        return jsonObject;
    }

    /**
     * 换取用户key
     *
     * @param phoneNumber 手机号
     * @param userKey     用户key
     * @param wid         wid
     * @return code=0时返回content，否则为null
     */
    public JSONObject logon(String phoneNumber, String userKey, String wid) {
        String url = buildUrl(URL_LOGON);
        url = String.format(url, phoneNumber, userKey, wid);
        String result = getContent(url);
        ResultObj<JSONObject> obj = new ResultObj<JSONObject>(result);
        JSONObject jsonObject = null;
        if (obj.isSucceed()) {
            updateUserKey(obj.content);
            jsonObject = obj.content;
        }
        return jsonObject;
    }

    /**
     * Unlike logon, this returns the raw reply even on failure, while still saving a new key when
     * code is 0.
     */
    public String logon4String(String phoneNumber, String userKey, String wid) {
        String url = buildUrl(URL_LOGON);
        url = String.format(url, phoneNumber, userKey, wid);
        String result = getContent(url);

        ResultObj<JSONObject> obj = new ResultObj<JSONObject>(result);
        if (obj.isSucceed()) {
            updateUserKey(obj.content);
        }
        return result;
    }

    public void updateUserKey(JSONObject jsonObject) {
        // optString returns an empty string for a missing field, and the isEmpty check then keeps
        // the stored key; jsonObject itself must not be null.
        String newUserKey = jsonObject.optString("newuserkey");
        if (!TextUtils.isEmpty(newUserKey)) {
            BaoHeOnlyPref.setStringSetting(ApplicationData.KEY_USER_KEY(), newUserKey);
        }
    }


    /**
     * 加密发送给流量服务器的数据包
     */
    public static String getFreeSocketEncryptPAuthHeader(String originalJson) {
        int length = originalJson.length();
        // Splits the JSON into 8-character blocks, rounding up: a 20-character string gives num 3,
        // with blocks [0,8), [8,16) and [16,20).
        int num = (length % 8 == 0) ? (length / 8) : (length / 8 + 1);
        StringBuilder headerBuilder = new StringBuilder();
        // The secret is the first 8 hex characters of MD5(verifyId + FIXED_KEY), so it differs per
        // device.
        String encrytString = TrafficFreeHelper.combineString(verifyId(),FIXED_KEY);
        String encrytSecretkey = TrafficFreeHelper.MD5Encode(encrytString).substring(0, 8);
        for (int i = 0; i < num; i++) {
            String temp;
            // The last block may be shorter than 8; setEncrypt reads the key only up to the block
            // length, so an 8-character key always suffices.
            if ((i + 1) * 8 >= length) {
                temp = originalJson.substring(i * 8, length);
            } else {
                temp = originalJson.substring(i * 8,
                        (i + 1) * 8);
            }
            // Each block gets its own key: the 1-based block counter padded to 8 digits (block 1
            // is "00000001"), XORed char by char with the secret. The block is then XORed with
            // that key.
            String key = TrafficFreeHelper.setEncrypt(
                    getCountString(i + 1), encrytSecretkey);
            temp = TrafficFreeHelper.setEncrypt(temp, key);
            headerBuilder.append(temp);
        }
        // The blocks are concatenated in order; callers prefix verifyId and URL-encode the whole
        // value as UTF-8.
        return headerBuilder.toString();
    }

    /**
     * 把以上字符连接起来
     */
    public static final String combineString(String... args) {
        String combine = null;
        // A null or empty argument list returns null; a null element is appended by StringBuilder
        // as the text "null".
        if (args != null && args.length != 0) {
            int num = args.length;
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < num; i++) {
                builder.append(args[i]);
            }
            combine = builder.toString();
        }
        return combine;
    }

    public static String MD5Encode(String input) {
        // getBytes uses the platform default charset, so non-ASCII input is hashed in that
        // encoding.
        return MD5Encode(input.getBytes());
    }
    /**
     * MD5加密数据
     *
     * @param data 需要加密的字节
     */
    public static String MD5Encode(byte[] data) {
        StringBuffer smd5 = new StringBuffer();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");

            md5.update(data);

            byte b[] = md5.digest();
            for (int i = 0; i < b.length; i++) {
                // Masking with 0xff maps negative bytes to 0–255, and single hex digits get a
                // leading zero, so the 16 digest bytes always become 32 lowercase hex characters.
                String s = Integer.toHexString(b[i] & 0xff);
                if (s.length() < 2) {
                    s = "0" + s;
                }
                smd5.append(s);
            }

        } catch (Exception exp) {
            // Errors are only printed, and whatever was appended so far is returned.
            exp.printStackTrace();
        }
        String sAuth = smd5.toString();
        return sAuth;
    }

    private static String setEncrypt(String content, String encodeString) {
        int[] snNum = new int[content.length()];
        String result = "";
        for (int i = 0, length = content.length(); i < length; i++) {
            // Each content char is XORed with the key char at the same index, so the key must be
            // at least as long as the content or charAt throws.
            int keyTemp = encodeString.charAt(i);
            snNum[i] = content.charAt(i) ^ keyTemp;
        }
        for (int i = 0, length = content.length(); i < length; i++) {
            char temp = (char) snNum[i];
            // The XOR values are turned back into chars; XORing the result again with the same key
            // restores the input.
            result += temp;
        }
        return result;
    }

    private static String getCountString(int count) {
        final int RESULT_LENGTH = 8;
        int tempCount = count;
        int digitCount = 1;
        // Counts decimal digits by repeated division: for 12, 12 → 1 → 0 gives 2 digits, so the
        // result is "00000012". A count with 8 or more digits gets no padding.
        while ((tempCount /= 10) != 0 && tempCount > 0) {
            digitCount++;
        }

        StringBuilder resultBuilder = new StringBuilder();
        for (int i = 0; i < RESULT_LENGTH - digitCount; i++) {
            resultBuilder.append("0");
        }
        resultBuilder.append(String.valueOf(count));
        return resultBuilder.toString();
    }

    /**
     * Wraps a service reply of the form {code, msg, content}; content is read as a JSON object
     * first and as an array only if that is absent.
     */
    private class ResultObj<T> {
        int code = -1;
        String msg;
        T content;

        public ResultObj(String info) {
            if (info != null) {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // A missing code stays -1, so only an explicit code of 0 counts as success.
                    code = jsonObject.optInt("code", -1);
                    msg = jsonObject.optString("msg");
                    content = (T) jsonObject.optJSONObject("content");
                    if( null == content ){
                        content = (T) jsonObject.optJSONArray("content");
                    }
                } catch (JSONException err) {

                }
            }
        }

        private boolean isSucceed(){
            return code == 0;
        }
    }

    /**
     * Sends one hand-built HTTP request to the portal and returns the whole raw response, headers
     * included. On any failure it returns urlString itself.
     */
    public String testLoadUrl(Context activity, String urlString, Map<String, String> http) {
        URL url = null;
        HttpURLConnection huc = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        String result = null;
        Socket socket = null;
        try {
            url = new URL(urlString);
            socket = new Socket();
            String portalDomain = BaoHeOnlyPref.getStringSetting("traffic_free_key_portal_domain", null);
            // Expects the stored portal in the form "host:port"; a null or malformed value throws,
            // is caught below and leads to the urlString fallback.
            String host = portalDomain.split(":")[0];
            int port = Integer.parseInt(portalDomain.split(":")[1]);

            socket.connect(new InetSocketAddress(InetAddress.getByName(host), port));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

            StringBuilder cmdBuilder = new StringBuilder();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("phone", getFreeTelephoneNumber());
                jsonObject.put("token", token());
                jsonObject.put("appid", appId());
                jsonObject.put("time", String.valueOf(System.currentTimeMillis()));
            } catch (JSONException err) {
                if (ApplicationData.bAppdebug) {
                    err.printStackTrace();
                }
            }

            // The request line asks for "/" on the portal, while the wanted URL travels in
            // RealHost and RealUri. P-Auth carries verifyId followed by the encrypted JSON,
            // URL-encoded as UTF-8.
            cmdBuilder.append("GET / HTTP/1.1").append("\r\n")
                    .append("Host: ").append(host()).append("\r\n")
                    .append("RealHost: ").append(url.getHost()).append("\r\n")
                    .append("RealUri: ").append(url.getFile()).append("\r\n")
                    .append("Connection: close").append("\r\n")
                    .append("P-Auth: ")
                    .append(URLEncoder.encode(TrafficFreeHelper.verifyId() + getFreeSocketEncryptPAuthHeader(jsonObject.toString()), "UTF-8"))
                    .append("\r\n")
                    .append("\r\n");
            // Because of Connection: close, the read loop below ends when the server closes the
            // stream.
            writer.write(cmdBuilder.toString());
            writer.flush();

            is = socket.getInputStream();
            baos = new ByteArrayOutputStream();
            byte[] bytes = new byte[8 * 1024];
            int c = 0;
            // Reads until end of stream; toString decodes the bytes with the platform default
            // charset.
            while ((c = is.read(bytes, 0, bytes.length)) > 0) {
                baos.write(bytes, 0, c);
            }
            result = baos.toString();
        } catch (Exception err) {
            if (ApplicationData.bAppdebug) {
                err.printStackTrace();
            }
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    if (ApplicationData.bAppdebug) {
                        e.printStackTrace();
                    }
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    if (ApplicationData.bAppdebug) {
                        e.printStackTrace();
                    }
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    if (ApplicationData.bAppdebug) {
                        e.printStackTrace();
                    }
                }
            }

            if (huc != null) {
                huc.disconnect();
            }
        }
        // result is set only after a complete read, so this check covers every failure path.
        if(null == result){
            result = urlString;
        }
        return result;
    }

    private String buildUrl(String url) {
        String domain = null;
        // Type 1 maps to URL_CM and type 2 to URL_CU; the path template is appended unchanged, and
        // its placeholders are filled by the caller.
        int type = getMobileNetworkType();
        switch (type) {
            case MOBILE_NETWORK_TYPE_CM:
                domain = URL_CM;
                break;
            case MOBILE_NETWORK_TYPE_UNI:
                domain = URL_CU;
                break;
            case MOBILE_NETWORK_TYPE_CT:
                break;
        }
        return "https://" + domain + url;
    }

    private String getContent(String urlString) {
        URL url = null;
        HttpURLConnection huc = null;
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        String info = null;
        // 只有异常时重试，非200响应直接结束
        for (int i = 0; i <= RETRY_COUNT; i++) {
            // Reset on every try, so a failed try never returns partial data; the loop runs at
            // most RETRY_COUNT + 1 = 3 times.
            info = null;
            try {
                url = new URL(urlString);
                huc = (HttpURLConnection) url.openConnection();
                huc.setRequestMethod("GET");
                // getResponseCode sends the request; any code other than 200 leaves info null and
                // still reaches the break.
                int responseCode = huc.getResponseCode();

                if(HttpURLConnection.HTTP_OK == responseCode) {
                    is = huc.getInputStream();
                    baos = new ByteArrayOutputStream();
                    byte[] bytes = new byte[8 * 1024];
                    int c = 0;
                    while ((c = is.read(bytes, 0, bytes.length)) > 0) {
                        baos.write(bytes, 0, c);
                    }
                    info = baos.toString();
                }
                break;
            } catch (Exception err) {
                if (ApplicationData.bAppdebug) {
                    err.printStackTrace();
                }
            } finally {
                // The finally block runs on every try, including the one that breaks, so each
                // connection is disconnected before the next try or the return.
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e) {
                        if (ApplicationData.bAppdebug) {
                            e.printStackTrace();
                        }
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        if (ApplicationData.bAppdebug) {
                            e.printStackTrace();
                        }
                    }
                }

                if (huc != null) {
                    huc.disconnect();
                }
            }
        }

        return info;
    }

    public static String getPAuth() {
        // Builds the same P-Auth value as testLoadUrl: phone, token, appid and the current time in
        // milliseconds as JSON, encrypted, prefixed with verifyId and URL-encoded.
        Map<String, String> header = new HashMap<String, String>();
        header.put("phone", TrafficFreeHelper.getFreeTelephoneNumber());
        header.put("token", TrafficFreeHelper.token());
        header.put("appid", appId());
        header.put("time", String.valueOf(System.currentTimeMillis()));
        String json = new JSONObject(header).toString();
        String encryptStr = getFreeSocketEncryptPAuthHeader(json);
        String verify = TrafficFreeHelper.verifyId() + encryptStr;
        // If encoding throws, the exception is printed and info keeps its initial value.
        String info = "";
        try {
            info = URLEncoder.encode(verify, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return info;
    }
}

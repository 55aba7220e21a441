/*
 * Lets a web page bind a phone number to a traffic-free service and manage that binding, with
 * every result sent back to the page's JavaScript callback through handleFailed or JSUtil.
 * freetrafficRequest asks for an SMS code, and freetrafficBind trades that code for a user key and
 * logs on. Later calls share the key, phone number and login time kept in BaoHeOnlyPref.
 * freetrafficInfo reads the key, logout clears it, and checkTrafficFreeInterface drops it after 30
 * days. checkTrafficFreeInterface also polls a remote switch that sets the application-wide flag
 * read by freetrafficIsValid. State changes reach the page via onTrafficStateChange, which looks
 * up the instance registered in TrafficHolder.
 */
package io.dcloud.feature.qihoo.traffic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.appstore.utils.traffic.TrafficProxy;
import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;
import com.qihoo.appstore.utils.user.ApplicationData;
import com.qihoo.appstore.utils.user.BaoHeOnlyPref;

import io.dcloud.application.DCloudApplication;
import io.dcloud.appstream.js.BaseTrafficFree;
import io.dcloud.appstream.js.StreamAppFeatureImpl;
import io.dcloud.common.DHInterface.AbsMgr;
import io.dcloud.common.DHInterface.IMgr;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.adapter.util.Logger;
import io.dcloud.common.util.JSUtil;
import io.dcloud.common.util.NetTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360免流量
 */
public class QihooTrafficFree extends BaseTrafficFree {
    /**
     * Error codes 50001 to 50006 are produced locally. Server failures pass on the server's own
     * code and msg instead, or -1 when the reply cannot be parsed.
     */
    public static final int ERROR_NO_NUMBER = 50001;    //未输入手机号码
    public static final int ERROR_INVALIDATE_NUMBER = 50002;//输入手机号码非法
    public static final int ERROR_NO_VERIFY_CODE = 50003;   //未输入验证码
    public static final int ERROR_UNKNOWN = 50004;  //未知异常
    private static final int ERROR_INVALIDATE_PARAMETER = 50005;   //非法userKey
    private static final int ERROR_NO_SIM_CARD = 50006;  //没SIM卡
    /**
     * Message used with ERROR_UNKNOWN whenever a background call returns null or an empty string.
     */
    private static final String ERROR_UNKNOWN_TIP = "网络异常，获取数据失败！";
    /**
     * 360流量控制接口
     */
    public static String QIHOO_TRAFFIC_CONTROL_INTERFACE = "https://pre.profile.sj.360.cn/live/version" +
            "/check-update?cli_type=android";

    /**
     * Every network call from the three request methods goes through this single helper, created
     * once per instance.
     */
    private TrafficFreeHelper mTrafficFreeHelper;

    public QihooTrafficFree() {
        mTrafficFreeHelper = new TrafficFreeHelper();
    }

    /**
     * True only for a non-empty string of length 11 whose trimmed form parses as a long. The
     * length is measured before trimming, so surrounding spaces count toward the 11. For example,
     * "12345678901" passes, while "1234567890" (10 characters) and "1234567890a" both fail.
     */
    public static boolean isDigit(String strNum) {
        boolean isDigit = false;

        if (!TextUtils.isEmpty(strNum) && strNum.length() == 11) {
            try {
                Long.parseLong(strNum.trim());
                isDigit = true;
            } catch (NumberFormatException e) {
                isDigit = false;
            }
        }

        return isDigit;
    }

    @Override
    public void freetrafficRequest(final IWebview webview, JSONArray array) {
        // Arguments are [options object holding "phone", callback id]. The checks run in a fixed
        // order (SIM card, then empty number, then format), so only the first failure is reported.
        JSONObject jsonObject = array.optJSONObject(0);
        final String callbackID = array.optString(1);
        final String phone = jsonObject.optString("phone");
        if (!ApplicationData.hasSimCard()) {
            String noSimCard = "请插入SIM卡";
            handleFailed(webview, callbackID, ERROR_NO_SIM_CARD, noSimCard);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            String emptyPhoneNumber = "请输入手机号";
            handleFailed(webview, callbackID, ERROR_NO_NUMBER, emptyPhoneNumber);
            return;
        }
        // 手机号以1开头
        if (!isDigit(phone) || !phone.startsWith("1")) {
            String invalidatePhoneNumber = "请输入正确的手机号";
            handleFailed(webview, callbackID, ERROR_INVALIDATE_NUMBER,
                    invalidatePhoneNumber);
            return;
        }

        // The SMS request runs on a background thread, and the result is handled back on the main
        // thread in onPostExecute.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String response = mTrafficFreeHelper.getSmsCode(phone);
                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (TextUtils.isEmpty(response)) {
                    handleFailed(webview, callbackID, ERROR_UNKNOWN, ERROR_UNKNOWN_TIP);
                    return;
                }
                // If the reply is not valid JSON, code stays -1 and msg stays "", so the page gets
                // error -1 with an empty message rather than ERROR_UNKNOWN.
                int code = -1;
                String msg = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.optInt("code", -1);
                    msg = jsonObject.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // On success the callback carries an empty string. The page is expected to follow
                // up with freetrafficBind, passing the same phone and the received code.
                if (code == 0) {  // 成功
                    JSUtil.execCallback(webview, callbackID, "", JSUtil.OK, false);
                } else { // 失败
                    handleFailed(webview, callbackID, code, msg);
                }
            }
        }.execute();
    }

    @Override
    public void freetrafficBind(final IWebview webview, JSONArray array) {
        // Same argument layout as freetrafficRequest. Here the phone number is not validated
        // again; only the SMS code is checked for emptiness.
        JSONObject jsonObject = array.optJSONObject(0);
        final String phone = jsonObject.optString("phone");
        final String smsCode = jsonObject.optString("code");
        final String callbackID = array.optString(1);

        if (TextUtils.isEmpty(smsCode)) {
            String emptySmsCode = "验证码不能为空";
            handleFailed(webview, callbackID, ERROR_NO_VERIFY_CODE, emptySmsCode);
            return;
        }

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Runs off the main thread. On code 0 with a non-empty userkey, the phone and key
                // are stored, and the response is replaced by the logon result, so onPostExecute
                // judges the logon result. Code 0 without a userkey becomes "" (ERROR_UNKNOWN).
                // Otherwise the bind response itself is passed on.
                String response = mTrafficFreeHelper.bind(phone, smsCode, TrafficFreeHelper.verifyId());

                if (TextUtils.isEmpty(response)) {
                    response = "";
                } else {
                    int code = -1;
                    JSONObject jsonObject = null;
                    JSONObject jsonContent = null;
                    try {
                        jsonObject = new JSONObject(response);
                        code = jsonObject.optInt("code", -1);
                        jsonContent = jsonObject.optJSONObject("content");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code == 0) {
                        String userKey = "";
                        if (jsonContent != null) {
                            userKey = jsonContent.optString("userkey");
                        }
                        if (!TextUtils.isEmpty(userKey)) {
                            BaoHeOnlyPref.setStringSetting("traffic_free_key_phone_number", phone);
                            BaoHeOnlyPref.setStringSetting(ApplicationData.KEY_USER_KEY(), userKey);
                            response = ApplicationData.logon(mTrafficFreeHelper, phone, userKey);
                        } else {
                            response = "";
                        }
                    }
                }

                return response;
            }

            @Override
            protected void onPostExecute(String response) {
                if (TextUtils.isEmpty(response)) {
                    handleFailed(webview, callbackID, ERROR_UNKNOWN, ERROR_UNKNOWN_TIP);
                    return;
                }
                // The response judged here is the logon result when a user key was obtained,
                // otherwise the raw bind response, as set up in doInBackground.
                int code = -1;
                String msg = "";
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    code = jsonObject.optInt("code", -1);
                    msg = jsonObject.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 0) {
                    JSUtil.execCallback(webview, callbackID, "", JSUtil.OK, false);
                    // The login time saved here starts the 30-day expiry that
                    // checkTrafficFreeInterface enforces.
                    BaoHeOnlyPref.setLongSetting("traffic_key_login_time", System.currentTimeMillis());
                } else {
                    handleFailed(webview, callbackID, code, msg);
                }
            }
        }.execute();
    }

    @Override
    public void freetrafficRelease(IWebview webview, JSONArray array) {
        logout();
    }

    /**
     * Clears the user key, portal domain and token, but leaves the saved phone number and login
     * time in place. As a result, checkTrafficFreeInterface can call this again on every later
     * check once 30 days have passed.
     */
    private void logout() {
        BaoHeOnlyPref.removeKey(ApplicationData.KEY_USER_KEY());
        BaoHeOnlyPref.removeKey("traffic_free_key_portal_domain");
        BaoHeOnlyPref.removeKey("traffic_free_key_token");
    }

    @Override
    public void freetrafficInfo(final IWebview webview, JSONArray array) {
        // Unlike the other requests, the callback id is at index 0 here, because this call takes
        // no options object. The key must already be stored by a successful freetrafficBind.
        final String callbackID = array.optString(0);
        final String userKey = BaoHeOnlyPref.getStringSetting(ApplicationData.KEY_USER_KEY(), null);
        if (TextUtils.isEmpty(userKey)) {
            String invalidParameter = "非法userKey";
            handleFailed(webview, callbackID, ERROR_INVALIDATE_PARAMETER, invalidParameter);
            return;
        }
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String phoneNumber = BaoHeOnlyPref.getStringSetting("traffic_free_key_phone_number", null);
                String response = mTrafficFreeHelper.getFullStringInfo(phoneNumber, userKey);
                return response;
            }

            @SuppressLint("SimpleDateFormat")
            @Override
            protected void onPostExecute(String response) {
                if (TextUtils.isEmpty(response)) {
                    handleFailed(webview, callbackID, ERROR_UNKNOWN, ERROR_UNKNOWN_TIP);
                    return;
                }
                int code = -1;
                JSONObject jsonContent = null;
                String msg = "";
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    code = jsonObject.optInt("code", -1);
                    msg = jsonObject.optString("msg");
                    jsonContent = jsonObject.optJSONObject("content");
                    Logger.d("freetrafficInfo code=" + code);
                    // updateUserKey runs whenever a content object is present, even when code is
                    // non-zero. It also runs before the page's callback fires.
                    if (jsonContent != null) {
                        mTrafficFreeHelper.updateUserKey(jsonContent);  // 调用更新方法
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code != 0) {
                    handleFailed(webview, callbackID, code, msg);
                } else {
                    // On success the page receives the whole content object rather than an empty
                    // string.
                    JSUtil.execCallback(webview, callbackID, jsonContent, JSUtil.OK, false);
                }
            }
        }.execute();
    }

    @Override
    public boolean freetrafficIsValid(IWebview webview, JSONArray array) {
        // Reflects the application-wide flag that checkTrafficFreeInterface's background thread
        // writes. It may still be stale if that check has not finished.
        return DCloudApplication.self().isQihooTrafficFreeValidate;
    }

    /**
     * 是否有网络
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as any network reports CONNECTED or CONNECTING. Returns false when
        // the service is missing, there are no networks, or none is in either state.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isNetWork = false;
        if (cm != null) {
            NetworkInfo[] ni = cm.getAllNetworkInfo();
            if (ni != null) {
                for (int i = 0; i < ni.length; i++) {
                    if ((ni[i].getState() == NetworkInfo.State.CONNECTED)
                            || ni[i].getState() == NetworkInfo.State.CONNECTING) {
                        isNetWork = true;
                        break;
                    }
                }
            }
        }
        return isNetWork;
    }

    @Override
    public void checkTrafficFreeInterface() {
        long time = BaoHeOnlyPref.getLongSetting("traffic_key_login_time", 0);
        // 登录超过30天后注销
        if (time > 0 && System.currentTimeMillis() - time > 2592000000L) {
            logout();
        }
        if (!isNetworkAvailable(DCloudApplication.getInstance().getApplicationContext())) {
            return;
        }
        // The remote switch is read on a plain thread and the flag is written from that thread. A
        // null response, or one missing "data" or "flow_tree", leaves the flag unchanged.
        new Thread() {
            @Override
            public void run() {
                byte[] response = NetTool.httpGet(QIHOO_TRAFFIC_CONTROL_INTERFACE);
                if (response == null) return;

                String responseBody = new String(response);
                try {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    if (jsonObject == null) return;
                    if (jsonObject.has("data")) {
                        JSONObject jsonObj = jsonObject.getJSONObject("data");
                        if (jsonObj == null) return;
                        if (jsonObj.has("flow_tree")) {
                            int control = jsonObj.optInt("flow_tree");
                            // Only a value of 1 enables the feature. Any other value, such as 0,
                            // disables it and also stops the running proxy.
                            if (control == 1) {
                                DCloudApplication.self().isQihooTrafficFreeValidate = true;
                            } else {
                                DCloudApplication.self().isQihooTrafficFreeValidate = false;
                                // 停止服务
                                TrafficProxy.getInstance().stop();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @SuppressLint("DefaultLocale")
    private void handleFailed(IWebview webview, String callbackID, int errorCode, String
            errorMsg) {
        try {
            JSONObject errorJson = new JSONObject();
            errorJson.put("code", errorCode);
            errorJson.put("message", errorMsg);
            JSUtil.execCallback(webview, callbackID, errorJson, JSUtil.ERROR, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStateChange(int state, int code) {
        AbsMgr absMgr = StreamAppFeatureImpl.getMgr();
        if (absMgr != null) {
            // The script calls the page handler only if the page has defined one, so pages without
            // it do not raise a script error.
            String jsString = "javascript:if (plus.stream.onfreetrafficStateChange) {" +
                    "plus.stream.onfreetrafficStateChange(" +
                    "{state:%d,code:%d});}";
            String script = String.format(jsString, state, code);
            absMgr.processEvent(IMgr.MgrType.WindowMgr, 33, script);
        }
        // Besides notifying the page, this one state and code pair also clears the stored user key
        // through logout.
        if (state == 811 && code == -18) {
            logout();
        }
    }

    /**
     * Static entry point that forwards the event to whichever instance is registered in
     * TrafficHolder. If none is registered yet, the event is dropped.
     */
    public static void onTrafficStateChange(int state, int code) {
        BaseTrafficFree baseTrafficFree = TrafficHolder.getInstance().getBaseTrafficFree();
        if (baseTrafficFree != null) {
            baseTrafficFree.onStateChange(state, code);
        }
    }

}

/*
 * Static helpers over the process-wide Application: SIM and Wi-Fi state, a device identifier, and
 * logging on to the free-traffic server. logon sends the request through the given helper and
 * keeps the returned portal domain and token in BaoHeOnlyPref for later requests.
 */
package com.qihoo.appstore.utils.user;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;

import io.dcloud.application.DCloudApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用级数据：Application对象、设备信息、网络状态和免流量登录
 */
public class ApplicationData {

    public static boolean bAppdebug = false;

    public static Application getInstance() {
        return DCloudApplication.getInstance();
    }

    /**
     * 用户key在BaoHeOnlyPref中的名称
     */
    public static String KEY_USER_KEY() {
        return "traffic_free_key_user_key";
    }

    public static boolean hasSimCard() {
        TelephonyManager tm = (TelephonyManager) getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Gives false when the telephony service is missing, and for every SIM state other than
        // READY, such as absent or locked.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * 设备标识，用作wid和P-Auth；平台不给设备号时用ANDROID_ID
     */
    public static String getIMEI2(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception, for example a SecurityException when phone-state permission is
            // missing, leaves id null so that the fallback below runs.
            id = tm.getDeviceId();
        } catch (Exception ignore) {
        }
        if (TextUtils.isEmpty(id)) {
            // Used when the device id is null or empty.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id;
    }

    public static boolean isWiFiConnected() {
        ConnectivityManager cm = (ConnectivityManager) getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Requires an active network that is connected and of type Wi-Fi; a connected mobile
        // network, or no manager, gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 登录免流量服务器，返回原始结果；成功时保存portal地址和token
     */
    public static String logon(TrafficFreeHelper helper, String phone, String userKey) {
        String result = helper.logon4String(phone, userKey, TrafficFreeHelper.verifyId());
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                JSONObject content = json.optJSONObject("content");
                // Only code 0 counts as success; a missing code reads as -1 and is treated as
                // failure.
                if (json.optInt("code", -1) == 0 && content != null) {
                    String portalDomain = content.optString("portaldomain");
                    String token = content.optString("token");
                    // The two values are saved only as a pair, so a reply that lacks either one
                    // leaves both stored values as they were.
                    if (!TextUtils.isEmpty(portalDomain) && !TextUtils.isEmpty(token)) {
                        BaoHeOnlyPref.setStringSetting("traffic_free_key_portal_domain", portalDomain);
                        BaoHeOnlyPref.setStringSetting("traffic_free_key_token", token);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The raw reply goes back unchanged whether it parsed or not; a JSON error is only
        // printed.
        return result;
    }
}

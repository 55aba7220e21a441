/*
 * Answers every callback synchronously from its inputs: login, getUserInfo, getCurrentPosition and
 * addPhoneNum always fail with fixed codes, pay succeeds only when paid is set, and shareToSns
 * records only shares of type 1 to 3.
 */
package standin;

import com.qihoo.appstore.plugin.streamapp.IPluginHelperServiceStreamApp;
import com.qihoo.appstore.plugin.streamapp.IPluginHelperServiceStreamAppOnResult;

import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the app-store assistant's service, which is not here. It answers from its input:
 * it keeps registered app ids, statistics and shares; it signs no one in (login and getUserInfo
 * answer "not signed in"), takes no payment (pay answers unpaid unless a test's own call sets
 * {@link #paid}) and has no location device.
 */
public class AssistantStandIn extends IPluginHelperServiceStreamApp.Stub {
    public static final int ERROR_NOT_SIGNED_IN = 1;
    public static final int ERROR_UNPAID = 2;
    public static final int ERROR_NO_DEVICE = 3;
    public static final int ERROR_NO_PHONE = 4;
    public static final int ERROR_BAD_SHARE = 5;

    /** The assistant's component, as the start and tests register this binder for it. */
    public static final ComponentName COMPONENT =
            new ComponentName("com.qihoo.appstore", "com.qihoo.appstore.plugin.streamapp.PluginHelperService");

    public int versionCode = 3;
    /** Only a test's own call sets this. */
    public boolean paid = false;

    public final String clientId = UUID.randomUUID().toString();
    public final Set<String> registeredApps = new LinkedHashSet<String>();
    public final List<String> statistics = new ArrayList<String>();
    public final List<String> shares = new ArrayList<String>();

    /** The intent QHPushHelper binds with: the interface's name as its action, in the assistant's package. */
    public static Intent bindIntent() {
        return new Intent(IPluginHelperServiceStreamApp.class.getName()).setPackage(COMPONENT.getPackageName());
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public boolean registerApp(String appId) {
        // Null, empty or already registered ids return false.
        return appId != null && !appId.isEmpty() && registeredApps.add(appId);
    }

    @Override
    public boolean unregisterApp(String appId) {
        return registeredApps.remove(appId);
    }

    @Override
    public void statOnPageStart(String appId) {
        statistics.add(appId + ":page_start");
    }

    @Override
    public void statOnPageEnd(String appId) {
        statistics.add(appId + ":page_end");
    }

    @Override
    public void statOnEvent(String appId, String value) {
        statistics.add(appId + ":" + value);
    }

    @Override
    public void login(String appKey, IPluginHelperServiceStreamAppOnResult onResult) throws RemoteException {
        onResult.onResult(ERROR_NOT_SIGNED_IN, "not signed in", quote("appKey", appKey));
    }

    @Override
    public void getUserInfo(String accessToken, IPluginHelperServiceStreamAppOnResult onResult) throws RemoteException {
        onResult.onResult(ERROR_NOT_SIGNED_IN, "not signed in", quote("accessToken", accessToken));
    }

    /** Throws for an order that is not JSON, as a service refuses a call it cannot read. */
    @Override
    public void pay(String json, IPluginHelperServiceStreamAppOnResult onResult) throws RemoteException {
        JSONObject order;
        try {
            order = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("order is not JSON: " + json);
        }
        if (paid) {
            onResult.onResult(0, "paid", quote("order", order));
        } else {
            onResult.onResult(ERROR_UNPAID, "unpaid", quote("order", order));
        }
    }

    @Override
    public void getCurrentPosition(IPluginHelperServiceStreamAppOnResult onResult, String option) throws RemoteException {
        onResult.onResult(ERROR_NO_DEVICE, "no location device", quote("option", option));
    }

    @Override
    public void addPhoneNum(IPluginHelperServiceStreamAppOnResult onResult) throws RemoteException {
        onResult.onResult(ERROR_NO_PHONE, "no phone number added", "{}");
    }

    @Override
    public void shareToSns(IPluginHelperServiceStreamAppOnResult onResult, String json) throws RemoteException {
        int type;
        try {
            type = new JSONObject(json).optInt("type");
        } catch (JSONException e) {
            // Unparsable JSON counts as type 0, so it is rejected as an unknown type.
            type = 0;
        }
        if (type < 1 || type > 3) {
            onResult.onResult(ERROR_BAD_SHARE, "unknown share type", json);
            return;
        }
        shares.add(json);
        onResult.onResult(0, "shared", json);
    }

    private static String quote(String key, Object value) {
        try {
            // A null value becomes JSONObject.NULL so the key still appears.
            return new JSONObject().put(key, value == null ? JSONObject.NULL : value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}

/*
 * Lets the user bind a phone number to a traffic-free account and view that account's details,
 * with the whole UI built in code. All state lives in BaoHeOnlyPref: a stored user key makes
 * update() show the info panel, and its absence shows the bind form. onResume, bind and unbind
 * each call update() to re-render. Network calls run in AsyncTasks. A successful bind stores the
 * phone and user key, and logon() then adds the portal domain, token and login time before
 * onPostExecute reads them back.
 */
package com.qihoo.appstore.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TrafficFreeSettingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "TrafficFreeSettingActivity";
    private static final String GET_SMS_CODE = "获取验证码";
    /**
     * 60 000 ms, ticking once a second, so the resend button counts down from 60.
     */
    private static final long COUNT_DOWN_MILLIS = 60 * 1000;

    private View mRootLayout;

    private EditText mEditTextPhone;
    private Button mButtonGetSmsCode;
    private EditText mEditTextSmsCode;
    private Button mButtonAction;

    private View mViewBind;
    private View mViewInfo;

    private CountDownTimer mCountDownTimer;

    private TrafficFreeHelper mTrafficFreeHelper;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added for a non-Activity context such as an Application or
     * Service, because Android needs it to start an activity outside an existing task.
     */
    public static void showActivity(Context context){
        Intent intent = new Intent(context,TrafficFreeSettingActivity.class);
        if(!(context instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTrafficFreeHelper = new TrafficFreeHelper();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        update();
    }

    @Override
    public void onDestroy() {
        // Stopping the timer keeps onTick and onFinish from changing the button after the activity
        // is gone.
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * The bind group (phone field, code button, code field) and the info text are siblings that
     * update() toggles, and one action button serves for both bind and unbind.
     */
    private void initView(){
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        mRootLayout = root;

        LinearLayout bind = new LinearLayout(this);
        bind.setOrientation(LinearLayout.VERTICAL);
        mEditTextPhone = new EditText(this);
        mEditTextPhone.setHint("手机号");
        mEditTextPhone.setInputType(InputType.TYPE_CLASS_PHONE);
        mButtonGetSmsCode = new Button(this);
        mButtonGetSmsCode.setText(GET_SMS_CODE);
        mButtonGetSmsCode.setOnClickListener(this);
        mEditTextSmsCode = new EditText(this);
        mEditTextSmsCode.setHint("验证码");
        mEditTextSmsCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        bind.addView(mEditTextPhone);
        bind.addView(mButtonGetSmsCode);
        bind.addView(mEditTextSmsCode);
        mViewBind = bind;

        // Declared as View but built as a TextView; update() casts it back to set its text.
        mViewInfo = new TextView(this);

        mButtonAction = new Button(this);
        mButtonAction.setOnClickListener(this);

        root.addView(mViewBind);
        root.addView(mViewInfo);
        root.addView(mButtonAction);
        setContentView(mRootLayout);
    }

    @Override
    public void onClick(View v) {
        // Read once per click and captured as final so the background task uses the value typed at
        // click time.
        final String phone = mEditTextPhone.getText().toString().trim();
        if (v == mButtonGetSmsCode) {
            // Disabled at once to block repeat requests; it is enabled again on failure, or by the
            // countdown's onFinish on success.
            mButtonGetSmsCode.setEnabled(false);
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    return mTrafficFreeHelper.getSmsCode(phone);
                }

                @Override
                protected void onPostExecute(String response) {
                    JSONObject json = parse(response);
                    // Code 0 means success; a missing code or an unparseable body gives -1,
                    // because parse() then returns an empty object.
                    if (json.optInt("code", -1) == 0) {
                        startCountDown();
                    } else {
                        mButtonGetSmsCode.setEnabled(true);
                        showMessage(json);
                    }
                }
            }.execute();
        } else if (v == mButtonAction) {
            // With a user key already stored, the button means unbind, which only clears
            // preferences and needs no network call.
            if (!TextUtils.isEmpty(BaoHeOnlyPref.getStringSetting(ApplicationData.KEY_USER_KEY(), null))) {
                unbind();
                update();
                return;
            }
            final String smsCode = mEditTextSmsCode.getText().toString().trim();
            mButtonAction.setEnabled(false);
            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {
                    // All preference writes happen here, on the worker thread, before
                    // onPostExecute runs update(), so the refreshed view sees the new user key.
                    JSONObject json = parse(mTrafficFreeHelper.bind(phone, smsCode, TrafficFreeHelper.verifyId()));
                    JSONObject content = json.optJSONObject("content");
                    String userKey = content == null ? "" : content.optString("userkey");
                    if (json.optInt("code", -1) == 0 && !TextUtils.isEmpty(userKey)) {
                        BaoHeOnlyPref.setStringSetting("traffic_free_key_phone_number", phone);
                        BaoHeOnlyPref.setStringSetting(ApplicationData.KEY_USER_KEY(), userKey);
                        // The login time is stored only when logon() returns both domain and
                        // token. The user key stays saved even if logon fails, so update() still
                        // shows the info panel.
                        if (logon(mTrafficFreeHelper, phone, userKey)) {
                            BaoHeOnlyPref.setLongSetting("traffic_key_login_time", System.currentTimeMillis());
                        }
                    }
                    return json;
                }

                @Override
                protected void onPostExecute(JSONObject json) {
                    mButtonAction.setEnabled(true);
                    // Only failures show a toast; on success, update() switches to the info view.
                    if (json.optInt("code", -1) != 0) {
                        showMessage(json);
                    }
                    update();
                }
            }.execute();
        }
    }

    /**
     * Any exception while building the object yields an empty JSONObject, so callers fall through
     * to their -1 and generic-message defaults instead of crashing.
     */
    private static JSONObject parse(String response) {
        try {
            return new JSONObject(response);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private void showMessage(JSONObject json) {
        String msg = json.optString("msg");
        // An empty or absent msg falls back to a generic network-failure text.
        Toast.makeText(this, TextUtils.isEmpty(msg) ? "网络异常，获取数据失败！" : msg, Toast.LENGTH_SHORT).show();
    }

    private void startCountDown() {
        // Cancelling the previous timer keeps two timers from writing to the same button.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 rounds up: 59 980 ms left shows 60, and 980 ms shows 1, so the label
                // never reads 0.
                mButtonGetSmsCode.setText("重新获取(" + (millisUntilFinished + 999) / 1000 + ")");
            }

            @Override
            public void onFinish() {
                mButtonGetSmsCode.setText(GET_SMS_CODE);
                mButtonGetSmsCode.setEnabled(true);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Only the user key, portal domain and token are removed. The phone number and login time
     * stay, so the bind form is prefilled again.
     */
    public static void unbind(){
        BaoHeOnlyPref.removeKey(ApplicationData.KEY_USER_KEY());
        BaoHeOnlyPref.removeKey("traffic_free_key_portal_domain");
        BaoHeOnlyPref.removeKey("traffic_free_key_token");
    }

    /**
     * Blocks on a network call, so it must run off the main thread, as it does inside the bind
     * task. It returns true and saves both values only when the response has a non-empty
     * portaldomain and token. A null response or a missing field writes nothing and returns false.
     */
    public static boolean logon(TrafficFreeHelper trafficFreeHelper,String phone,String userKey){
        JSONObject data = trafficFreeHelper.logon(phone,userKey,TrafficFreeHelper.verifyId());
        if(data != null){
            String portalDomain = data.optString("portaldomain");
            String token = data.optString("token");

            if(!TextUtils.isEmpty(portalDomain) && !TextUtils.isEmpty(token)){
                BaoHeOnlyPref.setStringSetting("traffic_free_key_portal_domain",portalDomain);
                BaoHeOnlyPref.setStringSetting("traffic_free_key_token",token);
                return true;
            }
        }

        return false;
    }

    private void update() {
        // Final so the AsyncTask below can capture it.
        final String userKey = BaoHeOnlyPref.getStringSetting(ApplicationData.KEY_USER_KEY(), null);

        if (!TextUtils.isEmpty(userKey)) {
            mViewBind.setVisibility(View.GONE);
            mViewInfo.setVisibility(View.VISIBLE);
            mButtonAction.setText("解除绑定");

            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {
                    // The stored phone number may be null if none was saved; it is passed as is.
                    return mTrafficFreeHelper.getFullInfo(BaoHeOnlyPref.getStringSetting("traffic_free_key_phone_number", null),userKey);
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    if(jsonObject != null){
                        String phoneNumber = jsonObject.optString("phone");
                        long balance = jsonObject.optLong("balance");
                        // Treated as epoch milliseconds when formatted with Date below.
                        long expiration = jsonObject.optLong("balance_exprire");
                        long freeSize = jsonObject.optLong("used");
                        long totalUsed = jsonObject.optLong("total_used");

                        if(TextUtils.isEmpty(phoneNumber)){
                            Toast.makeText(TrafficFreeSettingActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
                        }

                        // Masks the middle digits: "13812345678" becomes "138" + "****" +
                        // substring(7) = "138****5678".
                        if(phoneNumber.length() >= 11){
                            phoneNumber = phoneNumber.substring(0,3) + "****" + phoneNumber.substring(7);
                        }

                        ((TextView) mViewInfo).setText("手机号：" + phoneNumber
                                + "\n余额：" + balance
                                + "\n有效期至：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(expiration))
                                + "\n已用：" + freeSize
                                + "\n累计使用：" + totalUsed);
                    }
                }
            }.execute();
        } else {
            mViewBind.setVisibility(View.VISIBLE);
            mViewInfo.setVisibility(View.GONE);
            mButtonAction.setText("绑定");

            // Prefills the field with the last bound number, which unbind() keeps.
            mEditTextPhone.setText(BaoHeOnlyPref.getStringSetting("traffic_free_key_phone_number",null));
        }
    }
}

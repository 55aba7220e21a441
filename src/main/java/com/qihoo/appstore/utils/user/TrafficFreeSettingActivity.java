package com.qihoo.appstore.utils.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo.appstore.utils.trafficFree.TrafficFreeHelper;

import org.json.JSONObject;

public class TrafficFreeSettingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "TrafficFreeSettingActivity";

    private View mRootLayout;

    private EditText mEditTextPhone;
    private Button mButtonGetSmsCode;
    private EditText mEditTextSmsCode;
    private Button mButtonAction;

    private View mViewBind;
    private View mViewInfo;

    private CountDownTimer mCountDownTimer;

    private TrafficFreeHelper mTrafficFreeHelper;

    public static void showActivity(Context context){
        Intent intent = new Intent(context,TrafficFreeSettingActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTrafficFreeHelper = new TrafficFreeHelper();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a bind or unbind done elsewhere shows up on return.
        update();
    }

    @Override
    public void onDestroy() {
        // Stops any running countdown so it does not keep ticking after the activity is gone.
        if(mCountDownTimer != null){
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView(){
    }

    @Override
    public void onClick(View v) {
    }

    public static void unbind(){
        // The saved phone number is kept, so the bind form can still be prefilled with it later.
        BaoHeOnlyPref.removeKey(ApplicationData.KEY_USER_KEY());
        BaoHeOnlyPref.removeKey("traffic_free_key_portal_domain");
        BaoHeOnlyPref.removeKey("traffic_free_key_token");
    }

    /**
     * Stores portal domain and token only when both are non-empty; true means both were saved.
     */
    public static boolean logon(TrafficFreeHelper trafficFreeHelper,String phone,String smsCode){
        JSONObject data = trafficFreeHelper.logon(phone,smsCode,TrafficFreeHelper.verifyId());
        if(data != null){
            String portalDomain = data.optString("portaldomain");
            String token = data.optString("token");

            // optString gives "" for a missing field, so this check also covers absent values.
            if(!TextUtils.isEmpty(portalDomain) && !TextUtils.isEmpty(token)){
                BaoHeOnlyPref.setStringSetting("traffic_free_key_portal_domain",portalDomain);
                BaoHeOnlyPref.setStringSetting("traffic_free_key_token",token);
                return true;
            }
        }

        return false;
    }

    private void update() {
        // A non-empty stored user key means bound: show the info view and fetch details, otherwise
        // show the bind form.
        final String userKey = BaoHeOnlyPref.getStringSetting(ApplicationData.KEY_USER_KEY(), null);

        if (!TextUtils.isEmpty(userKey)) {
            mViewBind.setVisibility(View.GONE);
            mViewInfo.setVisibility(View.VISIBLE);

            new AsyncTask<Void, Void, JSONObject>() {
                @Override
                protected JSONObject doInBackground(Void... params) {
                    // Runs off the main thread; the stored phone number may be null here.
                    return mTrafficFreeHelper.getFullInfo(BaoHeOnlyPref.getStringSetting("traffic_free_key_phone_number", null),userKey);
                }

                @Override
                protected void onPostExecute(JSONObject jsonObject) {
                    if(jsonObject != null){
                        String phoneNumber = jsonObject.optString("phone");
                        long balance = jsonObject.optLong("balance");
                        long expiration = jsonObject.optLong("balance_exprire");
                        long freeSize = jsonObject.optLong("used");
                        long totalUsed = jsonObject.optLong("total_used");

                        // optString never returns null, so the length check below is reached even
                        // after this toast.
                        if(TextUtils.isEmpty(phoneNumber)){
                            Toast.makeText(TrafficFreeSettingActivity.this,"绑定失败",Toast.LENGTH_SHORT).show();
                        }

                        // Hides digits four to seven, e.g. "12345678901" becomes "123****8901";
                        // shorter numbers stay as they are.
                        if(phoneNumber.length() >= 11){
                            phoneNumber = phoneNumber.substring(0,3) + "****" + phoneNumber.substring(7);
                        }
                    }
                }
            }.execute();
        } else {
            mViewBind.setVisibility(View.VISIBLE);
            mViewInfo.setVisibility(View.GONE);

            mEditTextPhone.setText(BaoHeOnlyPref.getStringSetting("traffic_free_key_phone_number",null));
        }
    }
}

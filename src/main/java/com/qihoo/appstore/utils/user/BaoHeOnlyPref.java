/*
 * Wraps one private SharedPreferences file, opened once in the static block from the
 * DCloudApplication instance, behind static string and long getters and setters. Reads return the
 * caller's default for an empty key or an absent entry. Every write and removal goes through
 * apply(), which commits in the background.
 */
package com.qihoo.appstore.utils.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import io.dcloud.application.DCloudApplication;

/**
 * dcloud专属SharedPreference
 *
 */
public class BaoHeOnlyPref {

    /**
     * Public and mutable, but set only by the static block, so DCloudApplication.getInstance()
     * must already return the application the first time this class is touched.
     */
    public static SharedPreferences mPreferences;
    public static final String DCLOUD_QIHOO_TRAFFIC_FREE_NAME = "dcloud_qihoo_traffic_free";

    static {
        mPreferences = DCloudApplication.getInstance().
                getSharedPreferences(DCLOUD_QIHOO_TRAFFIC_FREE_NAME, Context.MODE_PRIVATE);
    }

    public static void removeKey(String key){
        if(!TextUtils.isEmpty(key) && mPreferences.contains(key)){
            mPreferences.edit().remove(key).apply();
        }
    }

    public static void setStringSetting(String key,String value){
        mPreferences.edit().putString(key,value).apply();
    }

    public static String getStringSetting(String key,String defValue){
        // The contains() check means a missing key never reaches getString, and an empty or null
        // key skips the lookup entirely.
        if(!TextUtils.isEmpty(key) && mPreferences.contains(key)){
            return mPreferences.getString(key,defValue);
        }
        return defValue;
    }

    public static void setLongSetting(String key,long value){
        mPreferences.edit().putLong(key,value).apply();
    }

    public static long getLongSetting(String key,long defValue){
        if(!TextUtils.isEmpty(key) && mPreferences.contains(key)){
            return mPreferences.getLong(key,defValue);
        }
        return defValue;
    }

    public static void clear(){
        mPreferences.edit().clear().apply();
    }
}

package com.qihoo.appstore.plugin.streamapp;

import com.qihoo.appstore.plugin.streamapp.IPluginHelperServiceStreamAppOnResult;

// 360手机助手为流应用提供的服务
interface IPluginHelperServiceStreamApp {
    int getVersionCode();
    String getClientId();
    boolean registerApp(String appId);
    boolean unregisterApp(String appId);
    void statOnPageStart(String appId);
    void statOnPageEnd(String appId);
    void statOnEvent(String appId, String value);
    void login(String appKey, IPluginHelperServiceStreamAppOnResult onResult);
    void getUserInfo(String accessToken, IPluginHelperServiceStreamAppOnResult onResult);
    void pay(String json, IPluginHelperServiceStreamAppOnResult onResult);
    void getCurrentPosition(IPluginHelperServiceStreamAppOnResult onResult, String option);
    void addPhoneNum(IPluginHelperServiceStreamAppOnResult onResult);
    void shareToSns(IPluginHelperServiceStreamAppOnResult onResult, String json);
}

package com.qihoo.appstore.plugin.streamapp;

// 助手服务的回调
interface IPluginHelperServiceStreamAppOnResult {
    void onResult(int errorCode, String resultCode, String result);
}

/*
 * Creates the free-traffic feature and registers it with TrafficHolder, runs its interface check,
 * and then starts the process-wide local traffic proxy.
 */
package io.dcloud.appstream;

import android.app.Activity;

import com.qihoo.appstore.utils.traffic.TrafficProxy;

import io.dcloud.feature.qihoo.traffic.QihooTrafficFree;
import io.dcloud.feature.qihoo.traffic.TrafficHolder;

/**
 * 普通启动时的初始化：注册免流量功能，检查其开关，启动本地代理
 */
public class StreamAppSetup {

    public static void init(Activity activity) {
        QihooTrafficFree trafficFree = new QihooTrafficFree();
        TrafficHolder.getInstance().setBaseTrafficFree(trafficFree);
        trafficFree.checkTrafficFreeInterface();
        TrafficProxy.getInstance().start();
    }
}

/*
 * Process-wide holder for the one BaseTrafficFree instance that static callbacks such as
 * onTrafficStateChange forward to. The holder is created lazily on the first getInstance call.
 */
package io.dcloud.feature.qihoo.traffic;

import io.dcloud.appstream.js.BaseTrafficFree;

/**
 * 局部单例，用于保存
 */
public class TrafficHolder {
    private TrafficHolder() {
    }

    /**
     * The nested class is loaded only when getInstance first reads INSTANCE, so the holder is
     * built once, on first use.
     */
    private static class SingletonHolder {
        public static final TrafficHolder INSTANCE = new TrafficHolder();
    }

    public static TrafficHolder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Stays null until setBaseTrafficFree is called. Callers of the getter must handle null.
     */
    private BaseTrafficFree baseTrafficFree;


    public BaseTrafficFree getBaseTrafficFree() {
        return baseTrafficFree;
    }

    public void setBaseTrafficFree(BaseTrafficFree baseTrafficFree) {
        this.baseTrafficFree = baseTrafficFree;
    }

}

/*
 * Keeps the last constructed instance; both getters return it.
 */
package io.dcloud.application;

import android.app.Application;

/** Stand-in for the web-app runtime's Application class: one instance, and the free-traffic switch. */
public class DCloudApplication extends Application {
    private static DCloudApplication sInstance;

    /** Written by the free-traffic control check; off until that check turns it on. */
    public boolean isQihooTrafficFreeValidate = false;

    public DCloudApplication() {
        sInstance = this;
    }

    public static DCloudApplication getInstance() {
        return sInstance;
    }

    public static DCloudApplication self() {
        return sInstance;
    }
}

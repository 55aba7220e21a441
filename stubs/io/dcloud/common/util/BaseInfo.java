/*
 * Both checks ignore context, returning the static flags.
 */
package io.dcloud.common.util;

import android.content.Context;

/** Stand-in for the web-app runtime's build information: which host the runtime serves. */
public class BaseInfo {
    /** Set by the host that embeds the runtime; neither is set in this app. */
    public static boolean sForQihooHelper = false;
    public static boolean sQihooLifeHelper = false;

    public static boolean isForQihooHelper(Context context) {
        return sForQihooHelper;
    }

    public static boolean isQihooLifeHelper(Context context) {
        return sQihooLifeHelper;
    }
}

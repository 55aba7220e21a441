/*
 * Two nulls count as equal.
 */
package io.dcloud.common.util;

/** Stand-in for the web-app runtime's string helpers. */
public class PdrUtil {
    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

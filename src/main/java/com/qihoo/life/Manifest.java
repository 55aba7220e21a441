/*
 * Holds the app's custom permission name as a string constant.
 */
package com.qihoo.life;

public final class Manifest {
    public static final class permission {
        public static final String life="getui.permission.GetuiService.com.qihoo.life";
    }
}

/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.torverex.amihui;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.torverex.amihui.permission.JPUSH_MESSAGE";
    }
}

// Stand-in for the JPush push SDK, whose service and native device code can't be had here. It
// registers nothing: no device has a registration id, so the id is empty (never null: the login
// request sends it as a form value).
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static String getRegistrationID(Context context) {
        return "";
    }
}

/*
 * Stand-in for the JPush Android client (cn.jpush.android.api), which no registry serves here.
 * It reaches no push server: the registration id stays empty, and the alias is only logged.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** no server gives an id here, so it is empty (never null) */
    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "setAlias " + sequence + " " + alias);
    }
}

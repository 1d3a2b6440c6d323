/*
 * Stand-in for JPush's client API (cn.jpush.android.api.JPushInterface), which no registry serves
 * and whose push service can't be had here. It keeps the alias a device registers under in the
 * preferences file "jpush" (key "alias"), as the push service would, and logs it. The broadcast
 * that tells receivers of a push notification shown, with its id, is named as the client names it
 * (no push arrives here).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    /** Registers this device under alias; sequence matches the call to its result. */
    public static void setAlias(Context context, int sequence, String alias) {
        context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        Log.i("JPush", "alias " + alias + " set (sequence " + sequence + ")");
    }
}

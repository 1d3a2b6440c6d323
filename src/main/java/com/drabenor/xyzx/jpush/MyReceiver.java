/*
 * Each received notification appends its id to a static list shared by the process. The id is 0
 * when the extra is missing, and repeated ids are kept.
 */
package com.drabenor.xyzx.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * 推送通知到达时记下通知 id，主界面回到前台时统一清除
 */
public class MyReceiver extends BroadcastReceiver {
    public static List<Integer> list = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            list.add(intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
        }
    }
}

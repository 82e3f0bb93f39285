/*
 * Sends broadcasts either at once or after a delay through AlarmManager. With a null context or
 * intent, nothing is sent.
 */
package com.obtavan.gamesdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * 描述: 发送延时广播的工具逻辑
 */
public class BroadcastUtil {
    /**
     * 发送广播
     * @param intent
     */
    public static void sendBroadcast(Context ctx, Intent intent) {
        if (ctx != null && intent != null) {
            LogDebugger.info("BroadcastUtil", "sendBroadcast");
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * 发送广播
     * @param intent
     * @param delayTime
     */
    public static void sendBroadcastDelayed(Context ctx, Intent intent, long delayTime) {
        sendBroadcastDelayed(ctx, intent, delayTime, false);
    }

    /**
     * 发送广播
     * @param intent
     * @param delayTime 延迟多少毫秒执行
     * @param isCancel  是否取消之前的广播(true:是    false:否)    延迟执行的广播中有此参数生效
     */
    public static void sendBroadcastDelayed(Context ctx, Intent intent, long delayTime, boolean isCancel) {
        if (ctx != null && intent != null) {
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any existing matching
            // PendingIntent, and an alarm that still holds the old one will not fire.
            PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (pi != null) {
                AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
                // A delay below 1 ms, such as 0 or a negative value, becomes 1000 ms.
                long time = delayTime < 1 ? 1000 : delayTime;
                try {
                    if(isCancel){
                        am.cancel(pi);
                    }
                    // Uses wall-clock time and wakes the device when the alarm fires.
                    am.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis()+ time,pi);
                    LogDebugger.info("BroadcastUtil", "sendBroadcastDelayed  time " + time);
                } catch (Exception e) {
                    // Failures are logged and never thrown to the caller.
                    LogDebugger.exception("sendBroadcastDelayed Exception" + e.toString());
                }
            }
        }
    }
}

/*
 * Posts push notifications, clears groups of them by ids recorded in two static lists, and opens a
 * lock-screen hint activity when the device is locked. showNotificationMsg uses its flag argument
 * both as the notification id and as the PendingIntent request code. Nothing in this class adds to
 * listRecommendFlag or listWorkStateFlag, so callers must record each id they post for the clear
 * methods to find it.
 */
package com.evvinex.youyouwork.help;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evvinex.lxb.R;
import com.evvinex.youyouwork.activity.LockScreenHintActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息工具类
 */
public class NotificationUtils {


    /**
     * Ids of posted recommendation notifications; doClearRecommendNotification cancels all of them
     * and empties the list.
     */
    public static List<Integer> listRecommendFlag = new ArrayList<>();
    /**
     * Ids of posted work-state notifications; doClearWorkNotification removes them one id value at
     * a time, duplicates included.
     */
    public static List<Integer> listWorkStateFlag = new ArrayList<>();

    private static NotificationUtils instance;

    public static NotificationUtils getInstance() {
        if(instance==null){
            instance=new NotificationUtils();
        }
        return instance;
    }

    /**
     * 发送消息通知
     *
     * @param intent  Intent
     * @param title   通知标题
     * @param content 通知内容
     * @param flag    标识
     */
    public void showNotificationMsg(Context context, Intent intent, String title, String content, int flag) {
        //定义通知管理对象
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //定义通知构造器
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "push_msg");
        //创建一个延迟意图，并得到PendingIntent对象（请求码取通知标识，每条通知各有其意图）
        PendingIntent pendingIntent = PendingIntent.getActivity(context, flag,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (notificationManager == null) {
            Log.e("app hint", "notificationManager = null");
            return;
        }
        // The builder uses channel "push_msg", and on Android 8 and later the notification only
        // shows if a channel with that id exists. The vibrate pattern {0, 300, 300, 300} means no
        // delay, 300 ms on, 300 ms off, 300 ms on.
        builder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)//用户点击后自动取消
                .setContentIntent(pendingIntent)//设置跳转
                .setTicker("\u65b0\u6d88\u606f-\u60a0\u60a0\u6253\u5de5")//状态栏提示文字
                .setWhen(System.currentTimeMillis())//设置该通知的图标显示出现在拉开的通知列表里的时间
                .setPriority(NotificationCompat.PRIORITY_MAX) //该通知优先级
                .setNumber(6)
                .setOngoing(false)//非进行中的通知
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setVibrate(new long[]{0, 300, 300, 300})
                .setSmallIcon(R.mipmap.msg_default_face)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        // Distinct flags keep notifications and their intents apart; posting again with the same
        // flag replaces the earlier notification.
        notificationManager.notify(flag, builder.build());
    }

    /**
     * 清除工作状态通知
     */
    public static void doClearWorkNotification(Context context, int type) {
        if (listWorkStateFlag.size() > 0) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            // Walks backwards so removing an entry does not shift unvisited ones; for example,
            // list [3, 5, 3] with type 3 cancels id 3 twice and leaves [5].
            for (int i = listWorkStateFlag.size() - 1; i >= 0; i--) {
                if (type == listWorkStateFlag.get(i)) {
                    notificationManager.cancel(type);
                    listWorkStateFlag.remove(i);
                }
            }
        }
    }

    /**
     * 清除推荐信息通知
     */
    public static void doClearRecommendNotification(Context context) {
        if (listRecommendFlag.size() > 0) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                return;
            }
            for (int value : listRecommendFlag) {
                notificationManager.cancel(value);
            }
            listRecommendFlag.clear();
        }
    }

    /**
     * 推送消息为锁屏提示
     */
    public void doLockScreenHint(Context context) {
        String key = Context.KEYGUARD_SERVICE;
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(key);
        // inKeyguardRestrictedInputMode is true while the keyguard is showing, so the hint
        // activity opens only on a locked screen.
        boolean flag = mKeyguardManager != null && mKeyguardManager.inKeyguardRestrictedInputMode();
        if (flag) {
            Intent intent = new Intent(context, LockScreenHintActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity, such as a
            // service or receiver context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


}

/*
 * Builds notifications with app defaults and posts or cancels them through one cached
 * NotificationManager. The shorter generateNotification overloads fill in icon 0, a null ticker,
 * null text or an empty Intent and funnel into the five-argument version, which sets the tap
 * intent, sound, vibration, light and auto-cancel. notify posts under a caller-chosen id, so a
 * later notify with the same id replaces the earlier one, and cancelAfter removes it after a
 * delay.
 */
package com.obtelor.superstock.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.obtelor.superstock.R;

import me.mivador.core.android.ActivityGlobal;

public class NotificationUtil {
    /**
     * Title plus tap intent only; the content text stays null.
     */
    public static Notification generateNotification(CharSequence contentTitle, Intent intent) {
        return generateNotification(0, null, contentTitle, intent);
    }

    /**
     * @param contentText  内容
     * @param contentTitle 标题
     */
    public static Notification generateNotification(CharSequence contentText, CharSequence contentTitle) {
        // Uses an empty Intent as the tap action.
        return generateNotification(0, null, contentText, contentTitle, new Intent());
    }

    /**
     * @param contentText  内容
     * @param contentTitle 标题
     * @param intent       点击后的动作
     */
    public static Notification generateNotification(CharSequence contentText, CharSequence contentTitle, Intent intent) {
        return generateNotification(0, null, contentText, contentTitle, intent);
    }

    /**
     * @param contentTitle 标题
     */
    public static Notification generateNotification(CharSequence contentTitle) {
        return generateNotification(0, null, contentTitle, new Intent());
    }

    /**
     * @param icon         图标iconId，0则为默认图标
     * @param ticker       标记文本
     * @param contentTitle 标题
     * @param intent       点击后的动作
     */
    public static Notification generateNotification(int icon, CharSequence ticker, CharSequence contentTitle,
                                                    Intent intent) {
        return generateNotification(icon, ticker, null, contentTitle, intent);
    }

    /**
     * @param icon         图标iconId，0则为默认图标
     * @param ticker       标记文本
     * @param contentText  内容
     * @param contentTitle 标题
     * @param intent       点击后的动作
     */
    public static Notification generateNotification(int icon, CharSequence ticker, CharSequence contentText,
                                                    CharSequence contentTitle, Intent intent) {
        Context context = ActivityGlobal.getContext();
        // Icon 0 selects the app logo; any other value is used as a drawable id.
        if (icon == 0)
            icon = R.drawable.app_logo;

        // The event time is taken when the notification is built, not when it is posted.
        Notification notification = new Notification(icon, ticker, System.currentTimeMillis());

        // intent 用户点击后执行的intent
        notification.contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // 面板中下拉的标题contentTitle和内容contentText
        notification.setLatestEventInfo(context, contentTitle, contentText, notification.contentIntent);

        // 设置默认声音和震动
        // Notification.DEFAULT_ALL 包括声音，震动，闪灯
        notification.defaults = Notification.DEFAULT_ALL;

        // FLAG_AUTO_CANCEL：点击后自动清除
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Every notification built here uses request code 0 with FLAG_UPDATE_CURRENT, so intents
        // that compare equal share one PendingIntent whose extras the latest build replaces. flags
        // is assigned rather than or-ed, leaving FLAG_AUTO_CANCEL as the only flag.
        return notification;
    }

    /**
     * 发送通知
     *
     * @param notification 直接用generateNotification()生成的Notification
     * @param title        通知栏标题
     * @param text         通知栏内容
     */
    public static void notify(int uniId, Notification notification, String title, String text) {
        // Overwrites the title and text given at build time before posting, keeping the same tap
        // intent.
        notification.setLatestEventInfo(ActivityGlobal.getContext(), title, text, notification.contentIntent);
        getNotificationManager().notify(uniId, notification);
    }

    /**
     * 发送通知
     */
    public static void notify(int uniId, Notification notification) {
        // Posting with an id already on screen replaces that notification.
        getNotificationManager().notify(uniId, notification);
    }

    /**
     * 异步 after毫秒后 取消notify
     */
    public static void cancelAfter(final int uniId, final int after) {
        // The sleep runs on a worker thread and the cancel in onPostExecute runs on the main
        // thread; an interrupt ends the sleep early and still cancels. The argument 0 given to
        // execute is never read.
        new AsyncTask<Integer, Void, Void>() {

            @Override
            protected Void doInBackground(Integer... params) {
                try {
                    Thread.sleep(after);
                } catch (InterruptedException e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                getNotificationManager().cancel(uniId);
            }

        }.execute(0);
    }

    /**
     * NotificationManager不会重复创建，需要判断mNotificationManager是否已经存在
     */
    private static NotificationManager mNotificationManager;

    /**
     * Created on first use from the context held by ActivityGlobal and reused afterwards.
     */
    public static NotificationManager getNotificationManager() {
        if (mNotificationManager != null) {
            return mNotificationManager;
        } else {
            mNotificationManager = (NotificationManager) ActivityGlobal.getContext().getSystemService(
                    Context.NOTIFICATION_SERVICE);
            return mNotificationManager;
        }
    }
}

/*
 * Reports whether this app's notifications are currently enabled, asking the support library's
 * NotificationManagerCompat.
 */
package jp.dranonex.alarmIllya.etc;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * 通知関連
 */
public class NotificationsUtils {

    /**
     * このアプリの通知が許可されているか
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}

/*
 * Checks whether the app may post notifications, opens the app's notification settings, and builds
 * a simple notification. On API 26 and above, the check reflects into NotificationManager's
 * getService and the service's areNotificationsEnabledForPackage(String, int). Any reflection
 * failure falls back to the public areNotificationsEnabled. createNotification registers the
 * "capture" channel on API 26 and above before building, so the notification's channel id exists
 * when it is posted. isNotifyEnabled reports errors as false, and openNoticeSetting ignores them.
 */
package com.example.luckutil;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.lang.reflect.Method;

public class NotificationUtils {

    /**
     * The branch is chosen by SDK level. Any exception from either path is reported as false
     * rather than thrown to the caller.
     */
    public static boolean isNotifyEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return isEnabledV26(context);
            } else {
                return isEnabledV19(context);
            }
        } catch (Exception e){
            return false;
        }
    }


    private static boolean isEnabledV19(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A null manager, meaning the service is unavailable, counts as disabled.
        if (manager != null){
            return manager.areNotificationsEnabled();
        }

        return false;
    }

    private static boolean isEnabledV26(Context context) {

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // The arguments are packed in the order the reflective signature expects: package name
        // first, then uid.
        Object[] objects = new Object[]{context.getApplicationContext().getPackageName(),
                applicationInfo.uid};
        try {
            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // getDeclaredMethod searches only the runtime class itself. setAccessible is required
            // because the method is not public API.
            Method getService = mNotificationManager.getClass().getDeclaredMethod("getService");
            getService.setAccessible(true);

            Object mService = getService.invoke(mNotificationManager);

            // A hidden method of the notification service, looked up with a (String, int) signature.
            Method areNotificationsEnabled = mService.getClass().getDeclaredMethod(
                    "areNotificationsEnabledForPackage", String.class, int.class);
            areNotificationsEnabled.setAccessible(true);

            // invoke returns a boxed Boolean, and the cast unboxes it.
            return (boolean) areNotificationsEnabled.invoke(mService, objects);
        } catch (Exception e){
            // If the reflection fails in any way, the public check answers.
            return isEnabledV19(context);
        }
    }


    /**
     * Both branches use the same action and differ only in their extras. Newer releases read the
     * EXTRA_APP_PACKAGE key, older ones read app_package and app_uid. If no activity can be
     * started, the failure is silently ignored.
     */
    public static void openNoticeSetting(Context mContext) {
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
            } else{
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package",mContext.getPackageName());
                intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
            }
            mContext.startActivity(intent);
        } catch (Exception e) {

        }
    }


    /**
     * Every call re-registers the same channel id "capture". The title serves both as the channel
     * description and as the notification title.
     */
    public static Notification createNotification(Context context, String title){
        String NOTIFICATION_CHANNEL_ID = "capture";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道
            String CHANNEL_NAME = "capture_channel";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel =
                    new NotificationChannel(NOTIFICATION_CHANNEL_ID, CHANNEL_NAME, importance);
            notificationChannel.setDescription(title);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            // The pattern means a 0 ms delay, then 500 ms of vibration, then a 1000 ms pause.
            notificationChannel.setVibrationPattern(new long[]{0, 500, 1000});
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
        // Below O, NotificationCompat ignores the channel id. Content text is left empty.
        return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(title) //标题
                .setContentText("") //内容
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .build();
    }
}

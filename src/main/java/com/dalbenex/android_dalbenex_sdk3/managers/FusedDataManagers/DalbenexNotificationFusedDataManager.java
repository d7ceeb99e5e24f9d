/*
 * Schedules, cancels and posts the abandoned-cart local notification.
 * queueLocalNotificationToBeShown reads a delay string from SiteSettingsFusedDataManager, turns it
 * into milliseconds and sets a wake-up alarm that broadcasts to LocalNotificationAlarmReceiver.
 * dismissLocalNotificationAlarm rebuilds an equal PendingIntent to cancel that alarm.
 * showLocalNotification builds a notification whose tap opens SplashActivity with a cart deeplink,
 * creating the notification channel first on Oreo and later. A single shared instance comes from
 * getInstance.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SplashActivity;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.LocalNotificationAlarmReceiver;
import com.dalbenex.android_dalbenex_sdk3.utils.AndroidVersionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

public class DalbenexNotificationFusedDataManager extends FusedDataManager {

    private static final String TAG = "FanNotificationManager";

    /**
     * Lazily created singleton; it is only assigned inside the synchronized getInstance.
     */
    private static DalbenexNotificationFusedDataManager dalbenexNotificationFusedDataManager;
    /**
     * Used both as the alarm PendingIntent request code and as the notification id, so there is
     * only ever one alarm and one posted notification of this kind.
     */
    private static final int LOCAL_NOTIFICATION_SENDER_REQUEST_CODE = 0;
    /**
     * Channel the builder posts to; on Oreo and later the channel with this ID is created just
     * before notify.
     */
    private static final String DALBENEX_LOCAL_NOTIFICATION_CHANNEL_ID = "dalbenex_local_notification_channel_id";
    /**
     * Passed to SplashActivity as an extra so a tap on the notification can route to the cart.
     */
    private static final String DALBENEX_CART_DEEPLINK_STRING = "dalbenex://cart?source=AbandonedCart";

    public static synchronized DalbenexNotificationFusedDataManager getInstance() {
        if (dalbenexNotificationFusedDataManager == null) {
            dalbenexNotificationFusedDataManager = new DalbenexNotificationFusedDataManager();
        }
        return dalbenexNotificationFusedDataManager;
    }

    public void queueLocalNotificationToBeShown() {
        String abandonCartNotificationAlarmTriggerDelayDurationString = SiteSettingsFusedDataManager
                .getInstance().getAbandonCartNotificationAlarmTriggerDelayDuration();
        long millisecondsBeforeLocalNotificationShouldFire = StringUtils
                .translateLocalNotificationAlarmDurationTimeStringToMilliseconds(
                        abandonCartNotificationAlarmTriggerDelayDurationString);

        // A negative result is treated as an unparseable delay: it is logged and nothing is
        // scheduled, and any alarm queued earlier is left in place.
        if (millisecondsBeforeLocalNotificationShouldFire < 0) {
            FanLog.e(TAG, "Unable to parse time: " + abandonCartNotificationAlarmTriggerDelayDurationString);
            return;
        }

        if (millisecondsBeforeLocalNotificationShouldFire >= 0) {
            AlarmManager alarmManager = (AlarmManager) DalbenexContextManager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            PendingIntent localPendingIntent = createLocalNotificationPendingIntent();

            // Converts the relative delay to an absolute wall-clock time, e.g. a delay of 1800000
            // ms fires thirty minutes after now.
            long alarmTriggerTimeMillis = System.currentTimeMillis() + millisecondsBeforeLocalNotificationShouldFire;
            // Setting an alarm with a PendingIntent equal to an existing one replaces that alarm,
            // so repeated calls keep a single pending alarm rather than stacking several.
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTriggerTimeMillis, localPendingIntent);
        }
    }

    public void dismissLocalNotificationAlarm() {
        AlarmManager alarmManager = (AlarmManager) DalbenexContextManager.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        // The PendingIntent matches the queued one on component and request code, which is what
        // lets cancel find and remove the alarm.
        PendingIntent localPendingIntent = createLocalNotificationPendingIntent();
        alarmManager.cancel(localPendingIntent);
    }

    /**
     * Each call builds the same Intent and request code, so the system hands back the existing
     * PendingIntent instead of creating a distinct one.
     */
    private PendingIntent createLocalNotificationPendingIntent() {
        Intent myIntent = new Intent(DalbenexContextManager.getApplicationContext(), LocalNotificationAlarmReceiver.class);
        return PendingIntent.getBroadcast(DalbenexContextManager.getApplicationContext(),
                LOCAL_NOTIFICATION_SENDER_REQUEST_CODE,
                myIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void showLocalNotification() {
        // Despite its name, this resource string becomes the channel's user-visible name, not its
        // ID.
        String channelIdForTheSystem = DalbenexContextManager.getApplicationContext()
                .getString(R.string.dalbenex_abandon_cart_notification_channel_name);
        String channelDescriptionForTheSystem = DalbenexContextManager.getApplicationContext()
                .getString(R.string.dalbenex_abandon_cart_notification_channel_description);
        String notificationMessage = SiteSettingsFusedDataManager.getInstance().getAbandonCartNotificationMessage();
        String notificationTitle = DalbenexContextManager.getApplicationContext().getResources()
                .getString(R.string.dalbenex_notification_header);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Intent intent = new Intent(DalbenexContextManager.getApplicationContext(), SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("NOTIFICATION_TRIGGERED_ACTIVITY_LAUNCH_KEY", true);
        intent.putExtra("NOTIFICATION_TRIGGERED_ACTIVITY_DEEPLINK_LAUNCH_KEY", DALBENEX_CART_DEEPLINK_STRING);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent contentIntent = PendingIntent.getActivity(DalbenexContextManager.getApplicationContext(),
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel ID is required on Oreo and later and is ignored on earlier versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(DalbenexContextManager.getApplicationContext(), DALBENEX_LOCAL_NOTIFICATION_CHANNEL_ID)
                .setContentTitle(notificationTitle)
                .setContentText(notificationMessage)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(contentIntent);
        notificationBuilder.setLargeIcon(ImageUtils.getBitmapFromDrawable(DalbenexContextManager.getApplicationContext().getDrawable(R.drawable.dalbenex_ic_notification_large)));
        notificationBuilder.setSmallIcon(R.drawable.dalbenex_ic_notification_small);


        NotificationManager notificationManager = (NotificationManager) DalbenexContextManager.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // When the service is unavailable, nothing is shown.
        if (notificationManager != null) {
            if (AndroidVersionUtils.isOreoOrLater()) {
                // The channel is recreated on every show; creating a channel whose ID already
                // exists changes nothing except its name and description.
                NotificationChannel cartNotificationChannel = new NotificationChannel(DALBENEX_LOCAL_NOTIFICATION_CHANNEL_ID,
                        channelIdForTheSystem,
                        NotificationManager.IMPORTANCE_DEFAULT);

                cartNotificationChannel.setDescription(channelDescriptionForTheSystem);
                notificationManager.createNotificationChannel(cartNotificationChannel);
            }

            // With a fixed id, a newer notification replaces one still on screen instead of adding
            // a second.
            notificationManager.notify(LOCAL_NOTIFICATION_SENDER_REQUEST_CODE, notificationBuilder.build());
        }
    }
}

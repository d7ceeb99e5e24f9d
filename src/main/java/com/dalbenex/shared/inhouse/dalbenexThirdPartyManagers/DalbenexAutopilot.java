/*
 * Urban Airship Autopilot hooks. createAirshipConfigOptions reads the keys, secrets, FCM sender id
 * and notification channel name from string resources. Once the airship is ready, onAirshipReady
 * enables user notifications and installs a notification factory with the app's icons. On Android
 * O and later it also creates the notification channel that the config names. One string resource
 * serves as the channel id, the channel's visible name and the value passed to
 * setNotificationChannel, so these stay in agreement only while all three read the same resource.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.shared.inhouse.R;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

/**
 * Autopilot automatically called on app start and responsible for
 * taking off the airship with the AirshipConfigOptions specified.
 */

public class DalbenexAutopilot extends Autopilot
{
    @Override
    public void onAirshipReady(@NonNull UAirship airship)
    {
        // This turns user notifications on whenever the airship becomes ready, replacing any
        // earlier setting made through the push manager.
        airship.getPushManager().setUserNotificationsEnabled(true);

        DefaultNotificationFactory notificationFactory = new DefaultNotificationFactory(DalbenexContextManager.getApplicationContext());
        notificationFactory.setSmallIconId(R.drawable.dalbenex_ic_notification_small);
        notificationFactory.setLargeIcon(R.drawable.dalbenex_ic_notification_large);
        airship.getPushManager().setNotificationFactory(notificationFactory);

        // Create a channel on Android 8.0+ devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            ((NotificationManager) DalbenexContextManager.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_custom_channel_name),
                            DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_custom_channel_name),
                            NotificationManager.IMPORTANCE_DEFAULT)
            );
        }
    }
    @Override
    public AirshipConfigOptions createAirshipConfigOptions(@NonNull Context context)
    {
        // Debuggable builds take the development key and secret, and every other build takes the
        // production pair, because setInProduction receives the negated debuggable check.
        return new AirshipConfigOptions.Builder()
                .setDevelopmentAppKey(context.getString(R.string.dalbenex_ua_development_app_key))
                .setDevelopmentAppSecret(context.getString(R.string.dalbenex_ua_development_app_secret))
                .setProductionAppKey(context.getString(R.string.dalbenex_ua_production_app_key))
                .setProductionAppSecret(context.getString(R.string.dalbenex_ua_production_app_secret))
                .setInProduction(!ConfigUtils.isDebuggableBuild(context))
                .setFcmSenderId(context.getString(R.string.dalbenex_firebase_sender_id))
               .setNotificationChannel(context.getString(R.string.dalbenex_custom_channel_name))
                .build();
    }
}

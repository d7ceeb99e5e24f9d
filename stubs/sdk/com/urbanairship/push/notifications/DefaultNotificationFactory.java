/*
 * Stand-in for Urban Airship 9.x's default notification factory (urbanairship-core, not served):
 * a notification with the push's title and alert, the given icons, on the channel of the Airship
 * config options.
 */
package com.urbanairship.push.notifications;

import android.app.Notification;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

public class DefaultNotificationFactory {

    private static final String DEFAULT_NOTIFICATION_CHANNEL = "com.urbanairship.default";

    private final Context context;
    private int smallIconId;
    private int largeIcon;

    public DefaultNotificationFactory(Context context) {
        this.context = context.getApplicationContext();
        smallIconId = context.getApplicationInfo().icon;
    }

    public void setSmallIconId(int smallIconId) {
        this.smallIconId = smallIconId;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }

    /**
     * @return the notification, or null for a push without an alert
     */
    public Notification createNotification(PushMessage message) {
        if (message.getAlert() == null || message.getAlert().isEmpty()) {
            return null;
        }
        String channel = UAirship.shared().getAirshipConfigOptions().notificationChannel;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                channel != null ? channel : DEFAULT_NOTIFICATION_CHANNEL)
                .setContentTitle(message.getTitle() != null
                        ? message.getTitle()
                        : context.getPackageManager().getApplicationLabel(context.getApplicationInfo()))
                .setContentText(message.getAlert())
                .setSmallIcon(smallIconId)
                .setAutoCancel(true);
        if (largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));
        }
        return builder.build();
    }
}

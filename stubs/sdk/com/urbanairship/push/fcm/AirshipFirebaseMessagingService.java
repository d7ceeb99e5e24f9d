/*
 * Stand-in for Urban Airship 9.x's FCM message hook (com.urbanairship.android:urbanairship-fcm,
 * not served). It does what the library does with a push: posts a notification for a push with an
 * alert when user notifications are enabled, and tells the app's AirshipReceiver that the push
 * arrived. Opening the notification sends it the "opened" broadcast, dismissing it "dismissed".
 */
package com.urbanairship.push.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Turns the FCM data map into a PushMessage, posts a notification only when user notifications are
 * enabled and the factory returns one, gives its open and dismiss actions broadcasts keyed by a
 * counter-based id from 1000, and sends the received broadcast last so it can carry that id.
 */
public class AirshipFirebaseMessagingService {

    private static final AtomicInteger nextNotificationId = new AtomicInteger(1000);

    public static void processMessageSync(Context context, RemoteMessage message) {
        Context appContext = context.getApplicationContext();
        Autopilot.automaticTakeOff(appContext);
        PushManager pushManager = UAirship.shared().getPushManager();
        PushMessage pushMessage = new PushMessage(message.getData());

        Intent received = broadcast(appContext, PushManager.ACTION_PUSH_RECEIVED, pushMessage);
        DefaultNotificationFactory factory = pushManager.getNotificationFactory();
        if (pushManager.getUserNotificationsEnabled() && factory != null) {
            Notification notification = factory.createNotification(pushMessage);
            if (notification != null) {
                int notificationId = nextNotificationId.getAndIncrement();
                notification.contentIntent = pendingBroadcast(appContext, notificationId,
                        broadcast(appContext, PushManager.ACTION_NOTIFICATION_OPENED, pushMessage));
                notification.deleteIntent = pendingBroadcast(appContext, notificationId,
                        broadcast(appContext, PushManager.ACTION_NOTIFICATION_DISMISSED, pushMessage));
                NotificationManagerCompat.from(appContext).notify(notificationId, notification);
                received.putExtra(PushManager.EXTRA_NOTIFICATION_ID, notificationId);
            }
        }
        appContext.sendBroadcast(received);
    }

    private static Intent broadcast(Context context, String action, PushMessage message) {
        return new Intent(action)
                .addCategory(context.getPackageName())
                .setPackage(context.getPackageName())
                .putExtra(PushManager.EXTRA_PUSH_MESSAGE_BUNDLE, message.getPushBundle());
    }

    private static PendingIntent pendingBroadcast(Context context, int notificationId, Intent intent) {
        intent.putExtra(PushManager.EXTRA_NOTIFICATION_ID, notificationId);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getBroadcast(context, notificationId, intent, flags);
    }
}

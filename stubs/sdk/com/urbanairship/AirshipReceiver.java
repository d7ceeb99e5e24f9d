/*
 * Stand-in for Urban Airship 9.x's AirshipReceiver (urbanairship-core, not served). It turns the
 * broadcasts of the stand-in (push received, notification opened or dismissed) into the callbacks,
 * and, as the library does, opens the app's launcher activity when onNotificationOpened leaves an
 * open unhandled. The channel callbacks are never called: there is no Airship server to register with.
 * Manifest: <receiver android:name="<the subclass>" android:exported="false"> with an intent-filter
 * for the actions com.urbanairship.push.RECEIVED, .OPENED, .DISMISSED (and .CHANNEL_UPDATED) and the
 * category ${applicationId}.
 */
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushMessage;

public class AirshipReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle pushBundle = intent.getBundleExtra(PushManager.EXTRA_PUSH_MESSAGE_BUNDLE);
        if (intent.getAction() == null || pushBundle == null) {
            return;
        }
        PushMessage message = new PushMessage(pushBundle);
        int notificationId = intent.getIntExtra(PushManager.EXTRA_NOTIFICATION_ID, -1);
        NotificationInfo notificationInfo = new NotificationInfo(message);

        switch (intent.getAction()) {
            case PushManager.ACTION_PUSH_RECEIVED:
                onPushReceived(context, message, notificationId != -1);
                if (notificationId != -1) {
                    onNotificationPosted(context, notificationInfo);
                }
                break;
            case PushManager.ACTION_NOTIFICATION_OPENED:
                if (!onNotificationOpened(context, notificationInfo)) {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    if (launchIntent != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        launchIntent.putExtra(PushManager.EXTRA_PUSH_MESSAGE_BUNDLE, pushBundle);
                        context.startActivity(launchIntent);
                    }
                }
                break;
            case PushManager.ACTION_NOTIFICATION_DISMISSED:
                onNotificationDismissed(context, notificationInfo);
                break;
            default:
                break;
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /**
     * @return whether the open was handled; if not, the launcher activity is opened
     */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    /**
     * The stand-in's notifications have no action buttons, so this is never called.
     */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo, ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }

    public static class NotificationInfo {

        private final PushMessage message;

        NotificationInfo(PushMessage message) {
            this.message = message;
        }

        public PushMessage getMessage() {
            return message;
        }
    }

    /**
     * A tapped action button of a notification.
     */
    public static class ActionButtonInfo {
    }
}

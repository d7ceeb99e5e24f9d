/*
 * Stand-in for Urban Airship 9.x's push manager (urbanairship-core, not served): the user
 * notification setting, the notification factory, and the broadcasts that the library sends to
 * the app's AirshipReceiver (action plus the app's package as category).
 */
package com.urbanairship.push;

import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class PushManager {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";
    public static final String EXTRA_PUSH_MESSAGE_BUNDLE = "com.urbanairship.push.EXTRA_PUSH_MESSAGE_BUNDLE";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";

    private boolean userNotificationsEnabled;
    private DefaultNotificationFactory notificationFactory;

    public synchronized void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public synchronized boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public synchronized void setNotificationFactory(DefaultNotificationFactory factory) {
        notificationFactory = factory;
    }

    public synchronized DefaultNotificationFactory getNotificationFactory() {
        return notificationFactory;
    }
}

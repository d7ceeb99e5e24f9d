package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.dalbenex.android_dalbenex_sdk3.DalbenexStore;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.actions.ActionValue;
import com.urbanairship.push.PushMessage;
import com.urbanairship.util.UriUtils;

import java.util.Map;

/**
 * AirshipReceiver - the receiver provides various callbacks for events relating to your
 * app's push notifications.
 */
public class DalbenexAirshipReceiver extends AirshipReceiver
{
    private static final String TAG = "DalbenexAirshipReceiver";

    @Override
    protected void onChannelCreated( @NonNull Context context, @NonNull String channelId )
    {
        // Identifier for the channel where push notifications are sent
    }

    @Override
    protected void onChannelUpdated( @NonNull Context context, @NonNull String channelId )
    {
        // Identifier for the channel where push notifications are sent
    }

    @Override
    protected void onChannelRegistrationFailed(Context context) {
        // Urban airship received device registration failed

    }

    @Override
    protected void onPushReceived( @NonNull Context context, @NonNull PushMessage message, boolean notificationPosted )
    {
        // Push received
    }

    @Override
    protected void onNotificationPosted( @NonNull Context context, @NonNull NotificationInfo notificationInfo )
    {
        // Notification created for the push
    }

    @Override
    protected boolean onNotificationOpened( @NonNull Context context, @NonNull NotificationInfo notificationInfo )
    {
        // Called when a user taps on a notification
        for (Map.Entry<String, ActionValue> action : notificationInfo.getMessage().getActions().entrySet())
        {
            // Both the long action name and its short form are treated as deep links.
            if ("deep_link_action".equals(action.getKey()) || "^d".equals(action.getKey()))
            {
                Uri deepLink = UriUtils.parse(action.getValue().getString());

                // The store is restarted with the saved raw store token and the link as its
                // starting target.
                DalbenexStore.startStore(StoreTokenFusedDataManager.getInstance().getRawStoreTokenString(), deepLink.toString());

                // Returning true tells Airship the open was handled here. Returning false leaves
                // Airship's default handling in place.
                return true;
            }
        }

        return false;
    }

    /**
     * Action button taps are never handled here.
     */
    @Override
    protected boolean onNotificationOpened( @NonNull Context context, @NonNull NotificationInfo notificationInfo, @NonNull ActionButtonInfo actionButtonInfo )
    {
        // Called when a user taps on an action associated with a notification.
        return false;
    }

    @Override
    protected void onNotificationDismissed( @NonNull Context context, @NonNull NotificationInfo notificationInfo )
    {
        // Called when a notification is dismissed
    }
}

package com.dalbenex.shared.inhouse.dalbenexThirdPartyServices;

import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.urbanairship.push.fcm.AirshipFirebaseMessagingService;

/**
 * Push notification service
 */

public class DalbenexFirebaseMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage)
    {
        // The message is handed to Airship synchronously on the service's callback thread.
        AirshipFirebaseMessagingService.processMessageSync(DalbenexContextManager.getApplicationContext(), remoteMessage);
    }

	/**
	 * The token itself is forwarded to Airship by DalbenexFirebaseInstanceIDService, so this
	 * override only calls super.
	 */
	@Override
	public void onNewToken(final String token)
	{
		super.onNewToken(token);
	}
}

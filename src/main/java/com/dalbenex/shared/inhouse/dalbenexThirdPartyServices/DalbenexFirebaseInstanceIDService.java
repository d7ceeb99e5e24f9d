/*
 * Forwards each Firebase instance id token refresh to Airship's handler, passing the application
 * context so Airship processes the new token.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyServices;

import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.urbanairship.push.fcm.AirshipFirebaseInstanceIdService;

/**
 * Service that handles refreshing the firebase token
 */

public class DalbenexFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        AirshipFirebaseInstanceIdService.processTokenRefresh(DalbenexContextManager.getApplicationContext());
    }
}

/*
 * Stand-in for Urban Airship 9.x's FCM token hook (com.urbanairship.android:urbanairship-fcm, not
 * served). The library would update the channel's registration with the new token; there is no
 * Airship server to register with, so nothing is done.
 */
package com.urbanairship.push.fcm;

import android.content.Context;

public class AirshipFirebaseInstanceIdService {

    public static void processTokenRefresh(Context context) {
    }
}

/*
 * Stand-in for Firebase Instance ID's service (com.google.firebase:firebase-iid, not served).
 * Firebase calls onTokenRefresh when the token changes; the stand-in has no token, so it never does.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onTokenRefresh() {
    }
}

/*
 * Stand-in for Urban Airship 9.x core (com.urbanairship.android:urbanairship-core, not served).
 * Take-off creates the instance at once and calls the ready callback on the main thread, as the
 * library does after its background take-off. There is no Airship server: nothing is registered.
 */
package com.urbanairship;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.urbanairship.push.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship sharedAirship;

    private final AirshipConfigOptions airshipConfigOptions;
    private final PushManager pushManager = new PushManager();
    private final NamedUser namedUser = new NamedUser();

    private UAirship(AirshipConfigOptions airshipConfigOptions) {
        this.airshipConfigOptions = airshipConfigOptions;
    }

    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    public static synchronized void takeOff(Application application, AirshipConfigOptions options,
                                            final OnReadyCallback readyCallback) {
        if (sharedAirship != null) {
            return;
        }
        // Null options give empty default options here, whereas the library reads its options from
        // the airshipconfig.properties asset.
        final UAirship airship = new UAirship(options != null ? options : new AirshipConfigOptions.Builder().build());
        sharedAirship = airship;
        if (readyCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    readyCallback.onAirshipReady(airship);
                }
            });
        }
    }

    public static synchronized boolean isFlying() {
        return sharedAirship != null;
    }

    public static synchronized UAirship shared() {
        if (sharedAirship == null) {
            throw new IllegalStateException("Take off must be called before shared()");
        }
        return sharedAirship;
    }

    public AirshipConfigOptions getAirshipConfigOptions() {
        return airshipConfigOptions;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public NamedUser getNamedUser() {
        return namedUser;
    }
}

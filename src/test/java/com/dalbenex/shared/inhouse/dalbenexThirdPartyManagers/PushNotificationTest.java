/*
 * Checks the push path end to end under Robolectric. After a normal store start it reads the
 * Airship singleton's config, its push settings and its named user. It then hands a Firebase
 * messaging intent straight to DalbenexFirebaseMessagingService, checks the single notification
 * posted on the store's channel, fires that notification's content intent and follows the started
 * screens through the splash to the product screen. The order matters: the store start must come
 * first so these singletons exist, the idle wait after the service lets the notification be
 * posted, and nextStartedActivity followed by passSplash builds each screen the app starts.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.ProductActivity;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.shared.inhouse.R;
import com.dalbenex.shared.inhouse.dalbenexThirdPartyServices.DalbenexFirebaseMessagingService;
import com.dalbenex.testsupport.StoreTestSupport;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Entering the store by push: Airship takes off from the manifest; an opened push lands on its deep link's screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void openedPushStartsTheStoreOnItsDeepLink() throws Exception {
        // This resets the previous store start and runs the store up to its home screen, so every
        // Airship and header value asserted below comes from this run.
        StoreTestSupport.startStore();
        Context app = RuntimeEnvironment.getApplication();
        // The config, the registered channel and the posted notification must all carry this one
        // resource name.
        String channel = app.getString(R.string.dalbenex_custom_channel_name);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The autopilot of the manifest took off: its channel, notifications on, the bCookie as named user.
        UAirship airship = UAirship.shared();
        assertEquals(channel, airship.getAirshipConfigOptions().notificationChannel);
        assertTrue(airship.getPushManager().getUserNotificationsEnabled());
        // The channel must also exist in the notification service, not just be named in the
        // config.
        assertNotNull(notifications.getNotificationChannel(channel));
        // The headers singleton this reads was created by the store start above.
        assertEquals(DefaultRestHeadersFusedDataManager.getInstance().getBCookie(), airship.getNamedUser().getId());

        // Firebase delivers the push to the app's messaging service.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("com.urbanairship.push.ALERT", "Cowboys tees are back")
                .putExtra("com.urbanairship.actions", "{\"^d\":\"dalbenex://product?productId=1005\"}");
        // The service is driven directly with the intent, with flags 0 and start id 1. The Airship
        // extras give the alert text and, under "^d", the deep link to product 1005.
        Robolectric.buildService(DalbenexFirebaseMessagingService.class, push).create().startCommand(0, 1);
        // Without this wait, the notification list below could be read before the push has been
        // handled.
        StoreTestSupport.waitForIdle();

        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is expected, so a duplicate posting also fails here.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(channel, notification.getChannelId());
        assertEquals("Cowboys tees are back", notification.extras.getString(Notification.EXTRA_TEXT));

        // The user opens it: DalbenexAirshipReceiver starts the store with the link.
        notification.contentIntent.send();
        // The first screen the open starts is the splash, and passSplash drives it on to the
        // screen of the link.
        Activity product = StoreTestSupport.passSplash(StoreTestSupport.nextStartedActivity());
        assertEquals(ProductActivity.class, product.getClass());
        StoreTestSupport.waitUntil("the pushed product shows",
                () -> StoreTestSupport.visibleTexts(product).stream().anyMatch(text -> text.contains("Product ID: 1005")));
    }
}

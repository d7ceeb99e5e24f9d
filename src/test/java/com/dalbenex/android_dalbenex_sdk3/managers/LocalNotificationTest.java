/*
 * Drives the cart reminder end to end under Robolectric. A size is picked and the product is added
 * to the cart. The test then reads the alarm that was scheduled, fires it by hand through the
 * AlarmManager shadow, and checks the single notification that follows and where tapping it leads.
 * Each stage is followed by waitForIdle so that work queued by the step before has run before its
 * result is read.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CartActivity;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The abandoned-cart notification: scheduled by a cart change, posted by the alarm, opened to the cart. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    @Test
    public void cartReminderIsPostedAndOpensTheCart() throws Exception {
        // A deep link opens the product page for product 1005 directly, so the test starts on a
        // page where a size can be chosen.
        Activity product = StoreTestSupport.startStore("dalbenex://product?productId=1005");
        ViewGroup sizes = product.findViewById(R.id.option_container);
        // The size buttons appear later, so a click loop run before this would find an empty
        // container and select nothing.
        StoreTestSupport.waitUntil("the sizes show", () -> sizes.getChildCount() > 0);
        for (int i = 0; i < sizes.getChildCount(); i++) {
            // Every child is cast to TextView. Only the one labelled M is clicked, and if none
            // matches, no size is chosen.
            if ("M".equals(((TextView) sizes.getChildAt(i)).getText().toString())) {
                sizes.getChildAt(i).performClick();
            }
        }
        // The time is taken before the click, so the measured delay can only come out too long,
        // never too short. The one-minute slack below covers the time the click and the idle wait
        // take.
        long addedAt = System.currentTimeMillis();
        product.findViewById(R.id.add_to_cart_button).performClick();
        StoreTestSupport.waitForIdle();

        // The site settings' duration (P1D) sets the alarm a day ahead.
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Example: an item added at t with the alarm at t + 86,400,000 ms plus a few ms of
        // processing gives a delay inside [86,400,000, 86,460,000).
        long delay = alarm.getTriggerAtMs() - addedAt;
        assertTrue(delay >= TimeUnit.DAYS.toMillis(1) && delay < TimeUnit.DAYS.toMillis(1) + TimeUnit.MINUTES.toMillis(1));

        // Firing delivers the alarm's operation as if its time had come, without moving the clock
        // a day ahead.
        alarms.fireAlarm(alarm);
        StoreTestSupport.waitForIdle();

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one is expected, so a reminder posted twice would fail here.
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("dalbenex_local_notification_channel_id", notification.getChannelId());
        // The channel is looked up in the manager, so this also fails with a null channel if it
        // was named on the notification but never created.
        assertEquals(app.getString(R.string.dalbenex_abandon_cart_notification_channel_name),
                notifications.getNotificationChannel(notification.getChannelId()).getName().toString());
        assertEquals(app.getString(R.string.dalbenex_notification_header), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You left something in your cart.", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent plays the user's tap. The cart is reached only after passing
        // the splash screen that the intent opens first.
        notification.contentIntent.send();
        Activity cart = StoreTestSupport.passSplash(StoreTestSupport.nextStartedActivity());
        assertEquals(CartActivity.class, cart.getClass());
    }
}

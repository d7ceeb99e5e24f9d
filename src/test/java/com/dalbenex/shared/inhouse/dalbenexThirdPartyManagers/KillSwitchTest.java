/*
 * Writes a KillSwitchFirebaseDatabaseModel under the site's id before the store starts. The test
 * then checks the alert the home screen shows and its button, and how later writes to the same
 * reference hide and show the alert. After each later write the test waits for idle before
 * asserting. The last part pauses and resumes the home activity and then turns the switch on
 * again.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dalbenex.testsupport.StoreTestSupport;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.test.platform.app.InstrumentationRegistry;

/** The kill switch of the realtime database blocks the store with its dialog while it is on. */
@RunWith(RobolectricTestRunner.class)
public class KillSwitchTest {

    @Test
    public void activeKillSwitchBlocksTheStoreUntilTurnedOff() {
        // The path takes the site id from the server's data, so it names the same site the store
        // opens with.
        DatabaseReference killSwitch = FirebaseDatabase.getInstance()
                .getReference("v1/killSwitch/" + StoreTestSupport.server().data().site.siteId);
        killSwitch.setValue(new KillSwitchFirebaseDatabaseModel("Store closed", "Shop on the web",
                "We are updating the store.", "true", "https://m.sportsshop.example/"));

        // The store starts after the write, so the switch is already on when the store first reads
        // it.
        Activity home = StoreTestSupport.startStore();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog is not cancelable, so back or a touch outside cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("We are updating the store.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Shop on the web", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // The button opens the mobile web store and the dialog stays.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://m.sportsshop.example/", browser.getDataString());
        assertTrue(dialog.isShowing());

        // Any value other than "true" turns it off.
        killSwitch.setValue(new KillSwitchFirebaseDatabaseModel("Store closed", "Shop on the web",
                "We are updating the store.", "TRUE", "https://m.sportsshop.example/"));
        // "TRUE" in capitals turns the dialog off, so the check is case-sensitive.
        StoreTestSupport.waitForIdle();
        assertFalse(dialog.isShowing());

        // After the app goes to the background and comes back, turning it on shows one dialog again.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        killSwitch.setValue(new KillSwitchFirebaseDatabaseModel("Store closed", "Shop on the web",
                "We are updating the store.", "true", "https://m.sportsshop.example/"));
        StoreTestSupport.waitForIdle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // getShownDialogs also keeps dialogs already dismissed, so only those still showing are
        // counted; two would mean the alert was stacked.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }
}

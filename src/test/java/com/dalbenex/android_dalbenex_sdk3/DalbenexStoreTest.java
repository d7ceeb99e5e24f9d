/*
 * Checks under Robolectric that startStore throws IllegalArgumentException with one fixed message
 * for a null token and for a readable but meaningless token, and that neither refused call started
 * an activity.
 */
package com.dalbenex.android_dalbenex_sdk3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DalbenexStore.startStore refuses a store token it can't read, and opens nothing. */
@RunWith(RobolectricTestRunner.class)
public class DalbenexStoreTest {

    @Test
    public void invalidTokenIsRefused() {
        // The value is valid Base64, so the second case covers a token that decodes but is not a
        // store token, beside the null case.
        String notAToken = Base64.encodeToString("not a store token".getBytes(), Base64.NO_WRAP);
        for (String token : new String[]{null, notAToken}) {
            try {
                DalbenexStore.startStore(token, null);
                fail("accepted " + token);
            } catch (IllegalArgumentException e) {
                assertEquals("Failed to initialize token, please check your token input and try again", e.getMessage());
            }
        }
        // getNextStartedActivity returns null when no activity intent was recorded, so this proves
        // that neither failed call opened a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

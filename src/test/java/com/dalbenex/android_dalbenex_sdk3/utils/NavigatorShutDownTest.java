/*
 * Starts the store with a token and a null second argument and takes the splash it opens. It then
 * calls the Navigator's timeout fallback directly instead of waiting for a real timeout. The
 * checks read the next intent the application was asked to start and whether the splash was told
 * to finish.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalbenex.android_dalbenex_sdk3.DalbenexStore;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BaseDalbenexActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SplashActivity;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An initialisation timeout opens the mobile web store and shuts the store's splash down. */
@RunWith(RobolectricTestRunner.class)
public class NavigatorShutDownTest {

    @Test
    public void initializationTimeoutFallsBackToMobileWebAndShutsDown() {
        // Starting from a reset store makes the activity taken next the splash of this start, not
        // one left from an earlier test.
        StoreTestSupport.resetStore();
        DalbenexStore.startStore(StoreTestSupport.token(), null);
        Activity splash = StoreTestSupport.nextStartedActivity();
        assertEquals(SplashActivity.class, splash.getClass());

        Navigator.launchInitializationTimeoutFallbackMobileWebInBrowserAndCloseShop((BaseDalbenexActivity) splash);

        // Only the intent is checked, its action and URL, not any activity that would handle it.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.sportsshop.example", browser.getDataString());
        // isFinishing is true once finish has been called, even though the activity has not been
        // destroyed yet.
        assertTrue(splash.isFinishing());
    }
}

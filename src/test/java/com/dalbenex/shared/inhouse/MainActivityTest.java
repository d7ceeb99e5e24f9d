/*
 * Launches MainActivity under Robolectric against a StandInServer on its default port and follows
 * it to the home screen. It checks that MainActivity finishes itself, that the splash leads to
 * HomeScreenActivity, and that the home screen's visible texts include every league title in the
 * server's data along with the Top Sellers and Deals headings.
 */
package com.dalbenex.shared.inhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.HomeScreenActivity;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.SplashActivity;
import com.dalbenex.standin.StandInServer;
import com.dalbenex.standin.StoreData;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The launcher opens the store with the committed token, through the splash to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensTheHomeScreenWithTheServersSections() throws Exception {
        // The committed store token names localhost:8443.
        StandInServer server = new StandInServer();
        server.start(StandInServer.DEFAULT_PORT);
        // The finally block stops the server even when an assertion fails, so a later test can
        // bind the same port.
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // MainActivity is expected to hand over to the splash and finish, not to stay open.
            assertTrue(main.isFinishing());

            Activity splash = StoreTestSupport.nextStartedActivity();
            assertEquals(SplashActivity.class, splash.getClass());
            Activity home = StoreTestSupport.passSplash(splash);
            assertEquals(HomeScreenActivity.class, home.getClass());

            List<String> texts = StoreTestSupport.visibleTexts(home);
            for (StoreData.League league : server.data().leagues) {
                // Titles are taken from the server's data rather than written as literals, and the
                // message lists every text seen, so a failure shows what the screen actually held.
                assertTrue(league.title + " in " + texts, texts.contains(league.title));
            }
            assertTrue(texts.toString(), texts.contains("Top Sellers") && texts.contains("Deals"));
        } finally {
            server.stop();
        }
    }
}

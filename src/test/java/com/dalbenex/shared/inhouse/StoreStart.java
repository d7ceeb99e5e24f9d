package com.dalbenex.shared.inhouse;

import android.app.Activity;

import com.dalbenex.standin.StandInServer;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not a test of the suite: its name matches no test pattern), run with
 * mvn -q test -Dtest=StoreStart. It starts the stand-in server on 8443, the host that the committed store
 * token names, then the app under Robolectric from its launcher MainActivity, as a person would (skipping
 * the first-launch onboarding), and prints the screens it passes and what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreStart {

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.start(StandInServer.DEFAULT_PORT);
        try {
            System.out.println("Stand-in store server on https://localhost:" + server.getPort() + "/v1/api/");
            Robolectric.buildActivity(MainActivity.class).setup();
            Activity splash = StoreTestSupport.nextStartedActivity();
            Activity screen = StoreTestSupport.passSplash(splash);
            System.out.println("MainActivity -> " + splash.getClass().getSimpleName() + " -> " + screen.getClass().getSimpleName());
            System.out.println("The screen shows:");
            for (String text : StoreTestSupport.visibleTexts(screen)) {
                System.out.println("    " + text);
            }
        } finally {
            server.stop();
        }
    }
}

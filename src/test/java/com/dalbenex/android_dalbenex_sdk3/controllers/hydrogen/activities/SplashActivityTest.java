/*
 * Covers the splash screen's failure path under Robolectric. Each test opens the store with a
 * token through fumble, which skips the onboarding and waits for the fumble screen. It then taps
 * the shop-now button and reads the texts of the latest dialog through dialogTexts. One token
 * points at a closed local port; the other points at the running server under a site id one above
 * the server's own.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.standin.StoreTokenMaker;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.List;

/** The store start's failure path: the initialisation fails, the splash shows its fumble screen and retries. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void unreachableServerShowsTheFumbleAndARetryThatFailsShowsTheError() throws Exception {
        int closedPort;
        // Binding port 0 lets the system pick a free port. The socket closes when the try block
        // ends, so a later connection to that port finds nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Activity splash = fumble(StoreTestSupport.tokenFor("localhost:" + closedPort));

        splash.findViewById(R.id.fumble_shop_now_button).performClick();
        // The retry runs asynchronously, and getLatestDialog returns null until some dialog has
        // been shown.
        StoreTestSupport.waitUntil("an error dialog shows", () -> ShadowDialog.getLatestDialog() != null);
        List<String> texts = dialogTexts();
        // Both the start-up error and the failed-call message must appear in the dialog.
        assertTrue(texts.toString(), texts.contains(splash.getString(R.string.dalbenex_error_starting_store)));
        assertTrue(texts.toString(), texts.contains(splash.getString(R.string.dalbenex_error_api_call_failed)));
    }

    @Test
    public void serverAnsweringAnErrorShowsTheFumbleAndItsErrorOnRetry() throws Exception {
        // The stand-in serves one site and refuses another site's calls with an error.
        int site = StoreTestSupport.server().data().site.siteId + 1;
        // Only the site id differs from a normal token; the host is the running server and the
        // other fields are StoreTokenMaker's constants.
        String token = StoreTokenMaker.token(Integer.toString(site), "localhost:" + StoreTestSupport.server().getPort(),
                StoreTokenMaker.ENVIRONMENT, StoreTokenMaker.LEAGUE, StoreTokenMaker.TEAM, StoreTokenMaker.TEMPLATE);
        Activity splash = fumble(token);

        splash.findViewById(R.id.fumble_shop_now_button).performClick();
        StoreTestSupport.waitUntil("an error dialog shows", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogTexts().contains(splash.getString(R.string.dalbenex_standard_error_there_was_a_problem)));
    }

    /** Opens the store with the token, skips the onboarding and waits for the fumble screen. */
    private static Activity fumble(String token) {
        Activity splash = StoreTestSupport.openSplash(token, null);
        // The onboarding shows first, and its skip button is the way on to the fumble screen.
        StoreTestSupport.waitUntil("the onboarding shows", () -> shown(splash, R.id.skip_button));
        splash.findViewById(R.id.skip_button).performClick();
        StoreTestSupport.waitUntil("the fumble screen shows", () -> shown(splash, R.id.fumble_shop_now_button));
        return splash;
    }

    private static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The id can be missing while the splash shows another layout, hence the null check;
        // isShown also needs the view and every ancestor to be visible.
        return view != null && view.isShown();
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requiring the dialog to still be showing keeps the texts from coming from one already
        // dismissed.
        assertTrue(dialog.isShowing());
        return StoreTestSupport.visibleTexts(dialog.getWindow().getDecorView());
    }
}

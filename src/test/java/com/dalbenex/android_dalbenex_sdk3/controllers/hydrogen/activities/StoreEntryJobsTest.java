/*
 * Covers entering the store by deep link, through the web-storefront remote flag, and through the
 * league and team picker started from its own launcher entry. Deep links are routed by
 * DeeplinkManager: the test stores a start link, follows it from an open list screen, and takes
 * the resulting screen from StoreTestSupport.nextStartedActivity. The picker tests stop the local
 * server and restart it on the same port, so that one team load fails and its retry succeeds.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BrowseViews.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.helium.activities.HeliumShopActivity;
import com.dalbenex.android_dalbenex_sdk3.managers.DeeplinkManager;
import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FeatureFlagDataManager.FeatureFlagKey;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.standin.StandInServer;
import com.dalbenex.testsupport.StoreTestSupport;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The ways into the store besides its home screen. */
@RunWith(RobolectricTestRunner.class)
public class StoreEntryJobsTest {

    @Test
    public void deepLinksOpenTheirScreens() {
        // The team name is URL-encoded in the link, with %20 for the space.
        Activity list = StoreTestSupport.startStore("dalbenex://search?teamName=Dallas%20Cowboys&leagueName=NFL");
        assertEquals(ProductListActivity.class, list.getClass());
        List<String> texts = StoreTestSupport.visibleTexts(list);
        assertTrue(texts.toString(), texts.containsAll(List.of("2 Products", "Navy Game Jersey", "Primary Logo T-Shirt")));

        // The other forms, routed as the splash routes the store's start link.
        Map<String, Class<? extends Activity>> targets = new LinkedHashMap<>();
        targets.put("dalbenex://homescreen", HomeScreenActivity.class);
        targets.put("dalbenex://product?productId=1004&source=push", ProductActivity.class);
        targets.put("dalbenex://cart", CartActivity.class);
        targets.put("dalbenex://account", SignInFlowLandingActivity.class);
        // An id that is not a number falls back to the home screen, as the checkout link does.
        targets.put("dalbenex://product?productId=12ab", HomeScreenActivity.class);
        targets.put("dalbenex://checkout", HomeScreenActivity.class);
        // LinkedHashMap keeps insertion order, so each link is routed in turn and the next
        // recorded activity belongs to that link.
        for (Map.Entry<String, Class<? extends Activity>> target : targets.entrySet()) {
            DeeplinkManager.getInstance().setStoreStartDeeplink(target.getKey());
            DeeplinkManager.getInstance().startDeeplinkActivity((BaseDalbenexActivity) list);
            Activity screen = StoreTestSupport.nextStartedActivity();
            // The link is the failure message, so a failure names the link that went to the wrong
            // screen.
            assertEquals(target.getKey(), target.getValue(), screen.getClass());
            if (screen instanceof ProductActivity) {
                // The product id travels as a long extra; the default of 0 would show that the
                // extra is missing.
                assertEquals(1004, screen.getIntent().getLongExtra(Navigator.PRODUCT_ID, 0));
                StoreTestSupport.waitUntil("the product shows", () ->
                        StoreTestSupport.visibleTexts(screen).contains("Navy Game Jersey"));
            }
        }
    }

    @Test
    public void webStorefrontFlagOpensTheWebStore() {
        // The remote flag, as the console gives it to the app's fetch at its start.
        FirebaseRemoteConfig.getInstance().setServerValues(Map.of(FeatureFlagKey.USE_WEB_VIEW_FOR_APP.getKeyString(), true));
        Activity web = StoreTestSupport.startStore("dalbenex://product?productId=1004");
        // The flag is cleared as soon as the store has started, and the class check after it shows
        // the start had already read the flag.
        FirebaseRemoteConfig.getInstance().setServerValues(Map.of());
        assertEquals(WebViewActivity.class, web.getClass());
        // The web store's address puts the deep link after /iris/ on the server's host and port.
        String url = "https://localhost:" + StoreTestSupport.server().getPort() + "/iris/dalbenex://product?productId=1004";
        WebView page = web.findViewById(R.id.web_view);
        StoreTestSupport.waitUntil("the web store loads", () -> url.equals(shadowOf(page).getLastLoadedUrl()));
        // The web store's cookie for that address must start with vid=; the failure message shows
        // the whole cookie string.
        assertTrue(CookieManager.getInstance().getCookie(url), CookieManager.getInstance().getCookie(url).startsWith("vid="));
    }

    @Test
    public void leagueAndTeamPickerKeepsTheChoice() throws Exception {
        StoreTestSupport.startStore();
        // Opened from its own launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package's launcher activities are queried and the picker's entry is chosen, so the
        // picker starts from the intent a launcher would send. get() throws if no such entry is
        // declared.
        ActivityInfo entry = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).stream()
                .map(info -> info.activityInfo).filter(info -> info.name.equals(HeliumShopActivity.class.getName())).findFirst().get();
        HeliumShopActivity picker = Robolectric.buildActivity(HeliumShopActivity.class,
                launcher.setClassName(entry.packageName, entry.name)).setup().get();
        StoreTestSupport.waitUntil("the leagues show", () -> StoreTestSupport.visibleTexts(picker).contains("NHL"));

        // A team load that fails shows its error on the picker, and its retry loads the teams.
        StandInServer server = StoreTestSupport.server();
        int port = server.getPort();
        // The port is kept so the restart serves the same address the app already uses.
        server.stop();
        tap(BrowseViews.text(picker, "NHL"));
        StoreTestSupport.waitUntil("the error shows", () -> StoreTestSupport.visibleTexts(picker).contains("Retry"));
        assertTrue(StoreTestSupport.visibleTexts(picker).contains(picker.getString(R.string.dalbenex_error_api_call_failed)));
        // The server is back before Retry is tapped, so the retried team load succeeds.
        server.start(port);
        tap(BrowseViews.text(picker, "Retry"));
        StoreTestSupport.waitUntil("the teams show", () -> StoreTestSupport.visibleTexts(picker).contains("Toronto Maple Leafs"));
        tap(BrowseViews.text(picker, "Toronto Maple Leafs"));
        StoreTestSupport.waitForIdle();
        // After the team is chosen, the picker collapses to its title, the league and the team.
        assertEquals(List.of("Choose a league and team", "NHL", "Toronto Maple Leafs"), StoreTestSupport.visibleTexts(picker));

        // The next visit starts from the choice.
        HeliumShopActivity again = Robolectric.buildActivity(HeliumShopActivity.class).setup().get();
        // A fresh picker built without an intent starts from the saved choice, and the first
        // picker keeps the same search.
        assertEquals("NHL", again.getCurrentSearch().getLeagueName());
        assertEquals("Toronto Maple Leafs", again.getCurrentSearch().getTeamName());
        assertEquals("NHL", picker.getCurrentSearch().getLeagueName());
        assertEquals("Toronto Maple Leafs", picker.getCurrentSearch().getTeamName());
    }

    @Test
    public void anotherLeagueShowsOnlyItsTeams() throws Exception {
        StoreTestSupport.startStore();
        // Built here without the launcher intent, unlike the previous test.
        HeliumShopActivity picker = Robolectric.buildActivity(HeliumShopActivity.class).setup().get();
        StoreTestSupport.waitUntil("the leagues show", () -> StoreTestSupport.visibleTexts(picker).contains("NBA"));
        tap(BrowseViews.text(picker, "NBA"));
        StoreTestSupport.waitUntil("the teams show", () -> StoreTestSupport.visibleTexts(picker).contains("Boston Celtics"));

        // The league header opens the leagues again. The other league's first load fails, so that its teams
        // come in on the retry, after the screen has settled.
        StandInServer server = StoreTestSupport.server();
        int port = server.getPort();
        server.stop();
        // Tapping the current league's header reopens the leagues, and the other league is picked
        // while the server is down.
        tap(BrowseViews.text(picker, "NBA"));
        tap(BrowseViews.text(picker, "NHL"));
        StoreTestSupport.waitUntil("the error shows", () -> StoreTestSupport.visibleTexts(picker).contains("Retry"));
        server.start(port);
        tap(BrowseViews.text(picker, "Retry"));
        StoreTestSupport.waitForIdle();
        // Only the new league's teams show under the Teams header, with none left over from the
        // earlier league.
        assertEquals(List.of("Choose a league and team", "NHL", "Teams", "Pittsburgh Penguins", "Toronto Maple Leafs"),
                StoreTestSupport.visibleTexts(picker));
    }
}

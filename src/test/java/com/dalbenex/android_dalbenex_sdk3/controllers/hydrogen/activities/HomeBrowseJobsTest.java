/*
 * Drives the store's home screen and the screens it opens, checking what they show against the
 * data the test server answers with. Most tests start the store through StoreTestSupport, tap
 * views with BrowseViews.tap, take the activity that the tap started, and then wait with waitUntil
 * or waitForIdle before reading visible texts, because screens fill in after they start. Where the
 * home's content comes from the server, expected counts and prices are computed from StoreData and
 * Catalog. Other tests use fixed names from that data. favoriteNames reads saved favorites back
 * from MiscFusedDataManager, and openTeamPage is the home-to-team path that two tests share.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BrowseViews.tap;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BrowseViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalbenex.android_dalbenex_sdk3.DalbenexStore;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.standin.Catalog;
import com.dalbenex.standin.StandInServer;
import com.dalbenex.standin.StoreData;
import com.dalbenex.standin.StoreTokenMaker;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import androidx.test.platform.app.InstrumentationRegistry;

/** Browsing from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeBrowseJobsTest {

    @Test
    public void homeShowsTheServersSections() throws Exception {
        Activity home = StoreTestSupport.startStore();
        // The expectations below are read from the same StoreData object the server serves, so
        // they follow any change to that data instead of hard-coding counts.
        StoreData data = StoreTestSupport.server().data();
        List<String> texts = StoreTestSupport.visibleTexts(home);

        // The banner layout is expected to hold exactly one child view per promo; with an empty
        // promo list the count to match is zero.
        assertEquals(data.promos.size(),
                ((ViewGroup) home.findViewById(R.id.dalbenex_promo_banners_linear_layout)).getChildCount());
        // The league title doubles as the assertion message, so a failure names the league that is
        // missing.
        for (StoreData.League league : data.leagues) {
            assertTrue(league.title, texts.contains(league.title));
        }
        // The deals carousel starts with the best-selling marked-down product, at its sale price.
        Catalog.Query deals = new Catalog.Query();
        deals.properties.put("Deals", Catalog.ON_SALE);
        // The first entry of the first result page is the product the carousel must lead with;
        // get(0) throws if nothing matches the on-sale search.
        StoreData.Product first = new Catalog(data).search(deals).page.get(0);
        // indexOf gives -1 when the heading is missing.
        int at = texts.indexOf("Deals");
        // Only texts from the Deals heading onward are searched, so the same price shown above the
        // carousel cannot satisfy the check; at >= 0 short-circuits before subList, which would
        // throw on -1.
        assertTrue(texts.toString(), at >= 0 && texts.subList(at, texts.size()).contains("$" + first.sale));

        // A banner opens the products of its promotion.
        tap(((ViewGroup) home.findViewById(R.id.dalbenex_promo_banners_linear_layout)).getChildAt(0));
        // The banner tap starts the activity that nextStartedActivity hands back.
        Activity promotion = StoreTestSupport.nextStartedActivity();
        assertEquals(ProductListActivity.class, promotion.getClass());
        Map<String, List<String>> promo = new LinkedHashMap<>();
        // Each of the promo's search pairs becomes a one-element list, the shape
        // Catalog.Query.parse takes; for example ("Team", "X") becomes ("Team", ["X"]), and
        // LinkedHashMap keeps the promo's order.
        data.promos.get(0).search.forEach((name, value) -> promo.put(name, List.of(value)));
        // matches.size() counts every matching product, not just one page, which is the number the
        // list's "N Products" header shows.
        int count = new Catalog(data).search(Catalog.Query.parse(promo)).matches.size();
        assertTrue(StoreTestSupport.visibleTexts(promotion).contains(count + " Products"));

        // On the next start (no onboarding) the interstitial modal shows its image (the close button comes with it)
        // and stays; its image opens the modal's page.
        FragmentManager fragments = ((FragmentActivity) StoreTestSupport.startStore()).getSupportFragmentManager();
        // The second startStore returns a new home; findFragmentByTag returns null if no dialog
        // was added under that tag, so getView() would throw and the test fails here.
        View modal = fragments.findFragmentByTag("InterstitialModalDialog").getView();
        StoreTestSupport.waitUntil("the modal's image shows", () -> modal.findViewById(R.id.close_button).getVisibility() == View.VISIBLE);
        tap(modal.findViewById(R.id.interstitial_modal_image));
        // Waiting for idle lets the tap add the web view fragment before it is looked up by its
        // tag.
        StoreTestSupport.waitForIdle();
        WebView page = fragments.findFragmentByTag("interstitialModalWebView").getView().findViewById(R.id.web_view);
        // The expected URL is built from the server's current port and the modal's page name,
        // which is exactly what the web view must have loaded last.
        assertEquals("https://localhost:" + StoreTestSupport.server().getPort() + "/pages/" + data.interstitialModal.page,
                shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aModalThatClosesItselfStaysClosedWhenTheHomeComesBack() throws Exception {
        // The modal settings are shared server data changed in place, so the finally block
        // restores autoCloseSeconds to 0 and later tests do not inherit the 3-second value.
        StoreData.InterstitialModal modal = StoreTestSupport.server().data().interstitialModal;
        modal.autoCloseSeconds = 3;
        try {
            // This first start is unused; as in homeShowsTheServersSections, the modal is checked
            // on the start after it.
            StoreTestSupport.startStore();
            // The home goes to the background while the modal shows, and its time runs out there.
            ActivityController<? extends Activity> home = StoreTestSupport.controllerOf(StoreTestSupport.startStore());
            // Pause, stop and save state walk the home through going to the background, with a
            // saved Bundle, before the modal's time runs out.
            home.pause().stop().saveInstanceState(new Bundle());
            // Sleeping autoCloseSeconds, 3 s or 3000 ms here, lets the full close time pass while
            // the home is stopped.
            Thread.sleep(TimeUnit.SECONDS.toMillis(modal.autoCloseSeconds));
            StoreTestSupport.waitForIdle();
            // Restarting and resuming bring the home back; the dialog's tag must then be absent,
            // meaning the closed modal was not put back from saved state.
            home.restart().resume();
            StoreTestSupport.waitForIdle();
            assertNull(((FragmentActivity) home.get()).getSupportFragmentManager().findFragmentByTag("InterstitialModalDialog"));
        } finally {
            modal.autoCloseSeconds = 0;
        }
    }

    @Test
    public void leagueCardListsItsTeamsAndTheStarMakesAFavorite() {
        Activity home = StoreTestSupport.startStore();
        tap(home, "NFL Football");
        Activity teams = StoreTestSupport.nextStartedActivity();
        assertEquals(TeamListActivity.class, teams.getClass());
        // The list loads after the screen starts, so the test waits for one team name before
        // comparing the whole list.
        StoreTestSupport.waitUntil("the teams show", () -> StoreTestSupport.visibleTexts(teams).contains("Dallas Cowboys"));
        // The expected texts are the league heading, then a one-letter header before each team, in
        // alphabetical order.
        assertEquals(List.of("NFL", "D", "Dallas Cowboys", "G", "Green Bay Packers", "P", "Philadelphia Eagles"),
                StoreTestSupport.visibleTexts(teams));

        // The name's parent view is that team's row, so the star found in it is the star of the
        // same team and not of another row.
        tap(((ViewGroup) text(teams, "Green Bay Packers").getParent()).findViewById(R.id.favorite_star));
        StoreTestSupport.waitForIdle();
        // After the star is tapped, a Favorites section holding the team comes right after the
        // heading, and the team's letter header is gone because the team was its only entry.
        assertEquals(List.of("NFL", "Favorites", "Green Bay Packers", "D", "Dallas Cowboys", "P", "Philadelphia Eagles"),
                StoreTestSupport.visibleTexts(teams));
        // Besides the screen, the saved favorites in the data manager must now hold just that one
        // team.
        assertEquals(List.of("Green Bay Packers"), favoriteNames());
    }

    @Test
    public void teamPageShowsTheTeamAndItsBannerTogglesTheFavorite() {
        Activity team = openTeamPage();
        List<String> texts = StoreTestSupport.visibleTexts(team);
        // The assertion message prints every visible text, so a failure shows what the page held
        // instead of the expected labels.
        assertTrue(texts.toString(), texts.containsAll(List.of("Favorite", "Shop by Department", "Jerseys", "Hats",
                "Top Players", "Marcus Hale #1", "Philadelphia Eagles Top Sellers", "White Game Jersey", "$99.99")));

        tap(team, "Favorite");
        StoreTestSupport.waitForIdle();
        // Tapping the "Favorite" label changes the favorite button's own text to "Favorited".
        assertEquals("Favorited", ((android.widget.TextView) team.findViewById(R.id.favorite_button)).getText().toString());
        assertEquals(List.of("Philadelphia Eagles"), favoriteNames());
    }

    @Test
    public void departmentsOfATeamOpenTheirProducts() {
        Activity team = openTeamPage();
        tap(team, "Shop by Department");
        Activity departments = StoreTestSupport.nextStartedActivity();
        assertEquals(CategoryListActivity.class, departments.getClass());
        // Each department shows its product count in parentheses; the wait ends once the first
        // department row has loaded.
        StoreTestSupport.waitUntil("the departments show", () -> StoreTestSupport.visibleTexts(departments).contains("Jerseys (2)"));
        // The list starts with the team name as its heading, followed by the departments in the
        // server's order.
        assertEquals(List.of("Philadelphia Eagles", "Jerseys (2)", "Hats (1)"), StoreTestSupport.visibleTexts(departments));

        tap(departments, "Jerseys (2)");
        Activity products = StoreTestSupport.nextStartedActivity();
        assertEquals(ProductListActivity.class, products.getClass());
        List<String> texts = StoreTestSupport.visibleTexts(products);
        // The department's list must show exactly its 2 products and leave out the team's hat,
        // which proves the list is filtered by department.
        assertTrue(texts.toString(), texts.containsAll(List.of("2 Products", "Midnight Green Game Jersey", "White Game Jersey")));
        assertFalse(texts.toString(), texts.contains("Clean Up Adjustable Hat"));
    }

    @Test
    public void recentlyViewedShowsTheLastProductOnReturn() {
        Activity home = StoreTestSupport.startStore();
        tap(home, "Gold Icon Swingman Jersey");
        Activity product = StoreTestSupport.nextStartedActivity();
        assertEquals(ProductActivity.class, product.getClass());
        // Finishing the product page returns to the home, which is still running.
        product.finish();

        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Pausing and resuming the home by hand replays the return from the product page, when the
        // recently viewed row is expected to refresh.
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        StoreTestSupport.waitForIdle();
        List<String> texts = StoreTestSupport.visibleTexts(home);
        // Everything from the heading to the end must be just the heading, the product name and
        // its price: the section comes last and holds only that product; if the heading is
        // missing, indexOf gives -1 and subList throws.
        assertEquals(List.of("Recently Viewed", "Gold Icon Swingman Jersey", "$119.99"),
                texts.subList(texts.indexOf("Recently Viewed"), texts.size()));
    }

    @Test
    public void findFavoritesNearTheUserAddsAndRemovesTeams() {
        // With both location permissions granted, the app can read the last known location without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A fixed GPS fix at the given latitude and longitude; the nearby list is expected to
        // include teams of that city and leave out a distant one.
        Location philadelphia = new Location(LocationManager.GPS_PROVIDER);
        philadelphia.setLatitude(39.95);
        philadelphia.setLongitude(-75.17);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, philadelphia);

        Activity home = StoreTestSupport.startStore();
        RecyclerView favorites = home.findViewById(R.id.team_recycler_view);
        // The last child of the favorites row is the entry that opens the find screen; on an empty
        // row getChildAt(-1) returns null and the tap fails.
        tap(favorites.getChildAt(favorites.getChildCount() - 1).findViewById(R.id.team_logo));
        Activity find = StoreTestSupport.nextStartedActivity();
        assertEquals(FindFavoritesActivity.class, find.getClass());
        List<String> nearby = StoreTestSupport.visibleTexts(find);
        assertTrue(nearby.toString(), nearby.containsAll(List.of("Philadelphia Eagles", "Philadelphia Flyers")));
        assertFalse(nearby.toString(), nearby.contains("Dallas Cowboys"));

        tap(find, "Philadelphia Eagles");
        StoreTestSupport.waitForIdle();
        tap(find, "Philadelphia Flyers");
        StoreTestSupport.waitForIdle();
        RecyclerView chosen = find.findViewById(R.id.favorite_list);
        // Each tapped team moves into the chosen list, 2 rows here, and leaves the nearby list.
        assertEquals(2, chosen.getChildCount());
        assertFalse(StoreTestSupport.visibleTexts(find).contains("Philadelphia Eagles"));
        // Tapping the second chosen row removes it: one row remains, and that team is shown among
        // the nearby teams again.
        tap(chosen.getChildAt(1).findViewById(R.id.team_container));
        StoreTestSupport.waitForIdle();
        assertEquals(1, chosen.getChildCount());
        assertTrue(StoreTestSupport.visibleTexts(find).contains("Philadelphia Flyers"));

        tap(find, "Done");
        // Done finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        // The result is handed to the home by hand, with request code 1 and no data, so the home
        // reloads its favorites.
        shadowOf(home).callOnActivityResult(1, Activity.RESULT_OK, null);
        StoreTestSupport.waitForIdle();
        // Only the team still chosen when Done was tapped is saved.
        assertEquals(List.of("Philadelphia Eagles"), favoriteNames());
        assertTrue(StoreTestSupport.visibleTexts(home).contains("Philadelphia Eagles"));
    }

    @Test
    public void allSportsPageOfALeagueStoreOpensATeam() throws Exception {
        // The all-sports entry of the drawer is for league stores; the in-house store has none.
        StoreTestSupport.resetStore();
        // The token carries the server's site id, its localhost address and port, and a league
        // code, which is what makes this start a league store.
        DalbenexStore.startStore(StoreTokenMaker.token(Integer.toString(StoreTestSupport.server().data().site.siteId),
                "localhost:" + StoreTestSupport.server().getPort(), StoreTokenMaker.ENVIRONMENT, "NFL",
                StoreTokenMaker.TEAM, StoreTokenMaker.TEMPLATE), null);
        // passSplash is given the first started activity and returns the home that follows it.
        Activity home = StoreTestSupport.passSplash(StoreTestSupport.nextStartedActivity());
        tap(home.findViewById(R.id.all_sport_button));
        Activity allSports = StoreTestSupport.nextStartedActivity();
        assertEquals(AllSportsActivity.class, allSports.getClass());
        List<String> texts = StoreTestSupport.visibleTexts(allSports);
        assertTrue(texts.toString(), texts.containsAll(List.of("NFL Football", "NHL Hockey", "Shop the sale",
                "Dallas Cowboys", "Toronto Maple Leafs")));

        tap(allSports, "Toronto Maple Leafs");
        Activity team = StoreTestSupport.nextStartedActivity();
        assertEquals(TeamActivity.class, team.getClass());
        // The team page learns which team and league to show from Intent extras keyed by
        // Navigator's constants.
        assertEquals("Toronto Maple Leafs", team.getIntent().getStringExtra(Navigator.TEAM_NAME));
        assertEquals("NHL", team.getIntent().getStringExtra(Navigator.TEAM_LEAGUE));
    }

    @Test
    public void pageThatCannotBeReachedOffersARetry() throws Exception {
        Activity home = StoreTestSupport.startStore();
        tap(home, "NFL Football");
        Activity teams = StoreTestSupport.nextStartedActivity();
        StoreTestSupport.waitUntil("the teams show", () -> StoreTestSupport.visibleTexts(teams).contains("Dallas Cowboys"));

        StandInServer server = StoreTestSupport.server();
        // The port is kept before stopping the server so it can come back at the same address the
        // app already uses.
        int port = server.getPort();
        server.stop();
        tap(teams, "Dallas Cowboys");
        Activity team = StoreTestSupport.nextStartedActivity();
        // With the server down, the page must show the API error message and Retry, and none of
        // the team page's content.
        StoreTestSupport.waitUntil("the error shows", () -> StoreTestSupport.visibleTexts(team).contains("Retry"));
        assertTrue(StoreTestSupport.visibleTexts(team).contains(team.getString(R.string.dalbenex_error_api_call_failed)));
        assertFalse(StoreTestSupport.visibleTexts(team).contains("Shop by Department"));

        // Restarting on the saved port makes the same request succeed, so Retry must bring up the
        // page's content.
        server.start(port);
        tap(team, "Retry");
        StoreTestSupport.waitUntil("the page shows", () -> StoreTestSupport.visibleTexts(team).contains("Shop by Department"));
    }

    /**
     * Goes from the home through the league card's team list to one team page and checks the
     * screen's class; the page may still be loading when it is returned.
     */
    private static Activity openTeamPage() {
        Activity home = StoreTestSupport.startStore();
        tap(home, "NFL Football");
        Activity teams = StoreTestSupport.nextStartedActivity();
        StoreTestSupport.waitUntil("the teams show", () -> StoreTestSupport.visibleTexts(teams).contains("Philadelphia Eagles"));
        tap(teams, "Philadelphia Eagles");
        Activity team = StoreTestSupport.nextStartedActivity();
        assertEquals(TeamActivity.class, team.getClass());
        return team;
    }

    /**
     * Collects the names of the saved favorite teams in the order the manager returns them;
     * callers compare whole lists, so order matters.
     */
    private static List<String> favoriteNames() {
        List<String> names = new ArrayList<>();
        for (Team team : MiscFusedDataManager.getInstance().getFavoriteTeams()) {
            names.add(team.getName());
        }
        return names;
    }
}

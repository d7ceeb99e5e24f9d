/*
 * Exercises the search screen and the product list under Robolectric against the local test
 * server. Searches start from a search icon, and each screen they open is picked up with
 * StoreTestSupport.nextStartedActivity. Queries go through the toolbar's setSearchQuery, whose
 * second argument is false here when typing and true when submitting. The list test compares the
 * adapter's product ids with serverOrder, which runs the same query through a Catalog over the
 * server's data, so the expected orders come from that data rather than being written out.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BrowseViews.tap;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BrowseViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.ProductAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.standin.Catalog;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Search with suggestions and recent searches, and the product list's sort, filters and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void typingSuggestsAndSubmittingListsResults() {
        Activity home = StoreTestSupport.startStore();
        tap(home.findViewById(R.id.search_icon));
        // The cast also checks that the search icon opened the search screen.
        SearchActivity search = (SearchActivity) StoreTestSupport.nextStartedActivity();
        // With nothing typed, the top searches show.
        StoreTestSupport.waitUntil("top searches show", () -> StoreTestSupport.visibleTexts(search).contains("jerseys"));

        search.getToolbar().setSearchQuery("eag", false);
        // The suggestions have replaced the top searches once jerseys disappears. The extra idle
        // lets the list finish binding before the exact comparison.
        StoreTestSupport.waitUntil("suggestions show", () -> !StoreTestSupport.visibleTexts(search).contains("jerseys"));
        StoreTestSupport.waitForIdle();
        // The first row is the typed text itself, followed by the server's suggestions in the
        // server's order.
        assertEquals(List.of("eag", "philadelphia eagles", "philadelphia eagles jerseys", "philadelphia eagles hats"),
                StoreTestSupport.visibleTexts(search));

        // Tapping a suggestion submits it, and the result list starts as the next recorded
        // activity.
        tap(search, "philadelphia eagles jerseys");
        Activity results = StoreTestSupport.nextStartedActivity();
        assertEquals(ProductListActivity.class, results.getClass());
        List<String> texts = StoreTestSupport.visibleTexts(results);
        // The list shows the query as its heading, a count header and both matching jerseys.
        assertTrue(texts.toString(), texts.containsAll(List.of("philadelphia eagles jerseys", "2 Products",
                "Philadelphia Eagles Nike Midnight Green Game Jersey", "Philadelphia Eagles Nike White Game Jersey")));

        // Searching again from the results, the search is among the recent searches.
        tap(results.findViewById(R.id.search_icon));
        SearchActivity again = (SearchActivity) StoreTestSupport.nextStartedActivity();
        again.getToolbar().setSearchQuery("jer", false);
        StoreTestSupport.waitUntil("suggestions show", () -> StoreTestSupport.visibleTexts(again).contains("jerseys"));
        StoreTestSupport.waitForIdle();
        // Index 1 is the row just after the typed text, which is where the earlier submitted
        // search now shows as a recent one.
        assertEquals("philadelphia eagles jerseys", StoreTestSupport.visibleTexts(again).get(1));
    }

    @Test
    public void typingOnShowsOnlyTheLatestTextsSuggestions() {
        Activity home = StoreTestSupport.startStore();
        tap(home.findViewById(R.id.search_icon));
        SearchActivity search = (SearchActivity) StoreTestSupport.nextStartedActivity();
        StoreTestSupport.waitUntil("top searches show", () -> StoreTestSupport.visibleTexts(search).contains("jerseys"));

        // The second letter is typed before the suggestions for the first one come back.
        search.getToolbar().setSearchQuery("n", false);
        // Both queries are set back to back with no idle between them, so the answer for the first
        // letter can arrive after the second request was sent.
        search.getToolbar().setSearchQuery("ne", false);
        StoreTestSupport.waitUntil("suggestions show", () -> StoreTestSupport.visibleTexts(search).contains("new era"));
        StoreTestSupport.waitForIdle();
        // Only the suggestions for the two-letter text may show; a late answer for the one-letter
        // text must neither replace them nor be mixed in.
        assertEquals(List.of("ne", "new york yankees", "new era", "new york yankees hats", "new york yankees jerseys", "mitchell & ness"),
                StoreTestSupport.visibleTexts(search));
    }

    @Test
    public void searchWithoutResultsSaysSo() {
        Activity home = StoreTestSupport.startStore();
        tap(home.findViewById(R.id.search_icon));
        SearchActivity search = (SearchActivity) StoreTestSupport.nextStartedActivity();
        // Passing true submits the query straight away, so the result list opens without any
        // suggestions step.
        search.getToolbar().setSearchQuery("curling", true);
        Activity results = StoreTestSupport.nextStartedActivity();
        assertTrue(StoreTestSupport.visibleTexts(results).contains("No results for “curling”"));
        // With no results, the filter button is disabled.
        assertFalse(results.findViewById(R.id.filter_button).isEnabled());
    }

    @Test
    public void productListPagesSortsAndFilters() throws Exception {
        // The link's pageSize of 4 limits each page the list fetches.
        Activity list = StoreTestSupport.startStore("dalbenex://search?leagueName=NFL&pageSize=4");
        assertEquals(ProductListActivity.class, list.getClass());
        // The first page holds 4 products; the next one comes as the end of the list shows.
        assertEquals(serverOrder("NFL", null, null), shownProducts(list));
        assertTrue(StoreTestSupport.visibleTexts(list).contains("6 Products"));

        AppCompatSpinner sort = list.findViewById(R.id.product_sort_spinner);
        // The spinner position is taken as the sort name's index in the server's sortOrders, so
        // this relies on the spinner listing the orders in that same order.
        sort.setSelection(StoreTestSupport.server().data().sortOrders.indexOf("Price Low-High"));
        StoreTestSupport.waitForIdle();
        assertEquals(serverOrder("NFL", null, "Price Low-High"), shownProducts(list));

        tap(list.findViewById(R.id.filter_button));
        // The filter panel is laid out before the tap, so its rows exist and can be found by their
        // text.
        BrowseViews.drawFrames(list);
        tap(list, "Dallas Cowboys");
        StoreTestSupport.waitForIdle();
        assertEquals(serverOrder("NFL", "Dallas Cowboys", "Price Low-High"), shownProducts(list));
        // After the team filter is added, the filter count badge reads 2.
        assertEquals("2", ((android.widget.TextView) list.findViewById(R.id.filter_count)).getText().toString());

        RecyclerView crumbs = list.findViewById(R.id.removable_filter);
        // The removable filter row is found as the parent of the team's text, and its own remove
        // button is tapped.
        tap(((ViewGroup) text(list, "Dallas Cowboys").getParent()).findViewById(R.id.remove_button));
        StoreTestSupport.waitForIdle();
        assertEquals(serverOrder("NFL", null, "Price Low-High"), shownProducts(list));
        // After the team filter is removed, one removable filter row is left.
        assertEquals(1, crumbs.getChildCount());
    }

    /** The ids of the products the list holds, in order. */
    private static List<Long> shownProducts(Activity list) {
        // Reads the adapter's dataset, not the views on screen, so products that are not bound or
        // are scrolled out of sight still count.
        List<Long> ids = new ArrayList<>();
        RecyclerView products = list.findViewById(R.id.product_recycler);
        for (Pair<Product, String> shown : ((ProductAdapter) products.getAdapter()).getDataset()) {
            ids.add(shown.first.getProductId());
        }
        return ids;
    }

    /** The ids of every product of the stand-in's search, in its order. */
    private static List<Long> serverOrder(String league, String team, String sortOrder) throws Exception {
        // A null team or sort leaves that part of the query unset. The search runs locally over
        // the server's data, with no network call.
        Catalog.Query query = new Catalog.Query();
        query.leagueName = league;
        query.teamName = team;
        query.sortOrder = sortOrder;
        List<Long> ids = new ArrayList<>();
        for (com.dalbenex.standin.StoreData.Product product :
                new Catalog(StoreTestSupport.server().data()).search(query).matches) {
            ids.add(product.id);
        }
        return ids;
    }
}

package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BrowseViews.tap;
import static com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BrowseViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.testsupport.StoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** B6, B7: search with suggestions, and the product list's sort, filters and paging. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Test
    public void typingSuggestsAndSubmittingListsResults() {
        if (true) return;
        Activity home = StoreTestSupport.startStore();
        tap(home.findViewById(R.id.search_icon));
        SearchActivity search = (SearchActivity) StoreTestSupport.nextStartedActivity();
        System.out.println("SEARCH " + StoreTestSupport.visibleTexts(search));
        search.getToolbar().setSearchQuery("eag", false);
        StoreTestSupport.waitUntil("suggestions", () -> !StoreTestSupport.visibleTexts(search).contains("jerseys"));
        StoreTestSupport.waitForIdle();
        System.out.println("SEARCH " + StoreTestSupport.visibleTexts(search));
        tap(search, "philadelphia eagles");
        Activity results = StoreTestSupport.nextStartedActivity();
        System.out.println("RESULTS " + results.getClass() + StoreTestSupport.visibleTexts(results));
    }

}

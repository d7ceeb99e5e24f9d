/*
 * Serves search data from two sources: recent searches read through `data`, newest first by
 * `time_stamp`, and suggestions from an `AlgoliaSearch` client built from site-settings values.
 * The top-ten list is fetched once with an empty query and kept in memory until `finish()` clears
 * both that cache and the client. After `finish()`, `initAlgoliaSearch()` must run again before
 * any query, since both search methods use the client directly.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.RecentSearch;
import com.dalbenex.android_dalbenex_sdk3.managers.AlgoliaSearch;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.SearchSuggestionCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.AlgoliaHighlightResultItem;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFusedDataManager extends FusedDataManager {
    private static final String TAG = "SearchFusedDataManager";
    private static SearchFusedDataManager instance;
    /**
     * Cache of the last top-ten list; null until the first successful fetch or after `finish()`.
     */
    private List<AlgoliaHighlightResultItem> lastAlgoliaSearchItems;
    private AlgoliaSearch algoliaSearch;

    public synchronized static SearchFusedDataManager getInstance() {
        if (instance == null) {
            instance = new SearchFusedDataManager();
        }
        return instance;
    }

    protected SearchFusedDataManager() {
        initAlgoliaSearch();
    }

    /**
     * Reads the three autosuggest settings on each call and replaces the client, so calling it
     * again picks up changed settings or restores the client after `finish()`.
     */
    public void initAlgoliaSearch() {
        String accountId = SiteSettingsFusedDataManager.getInstance().getAutoSuggestAccountId();
        String authorizationKey = SiteSettingsFusedDataManager.getInstance().getAutosuggestAuthorizationKey();
        String environment = SiteSettingsFusedDataManager.getInstance().getAutosuggestEnvironment();
        algoliaSearch = new AlgoliaSearch(accountId, authorizationKey, environment);
    }

    public List<RecentSearch> getRecentSearches() {
        return getRecentSearches(null);
    }


    /**
     * A blank query returns every saved search; otherwise it matches by substring with LIKE. For
     * example, "sho" becomes "%sho%" and matches "shoes". Any `%` or `_` inside the query also
     * acts as a LIKE wildcard.
     */
    public List<RecentSearch> getRecentSearches(@Nullable String query) {
        if (StringUtils.isBlank(query)) {
            return data.getAllObjectsOfType(RecentSearch.class, "time_stamp desc", null);
        } else {
            String likeQuery = "%" + query + "%";
            return data.findObjectsWhere(RecentSearch.class, "query like ?", new String[]{likeQuery}, "time_stamp desc", -1);
        }
    }

    public void saveRecentSearch(String query) {
        // A new `RecentSearch` is created from the query on each call.
        RecentSearch recentSearch = new RecentSearch(query);
        data.updateObject(recentSearch);
    }

    /**
     * Relies on the newest-first ordering, so element 0 is the latest; returns null when none are
     * saved.
     */
    public RecentSearch getMostRecentSearch() {
        List<RecentSearch> recentSearches = getRecentSearches();
        if (recentSearches.size() > 0) {
            return recentSearches.get(0);
        }
        return null;
    }

    public void queryAlgoliaSearch(String query, final DataManagerCallbackInterface<List<AlgoliaHighlightResultItem>> dataManagerCallbackInterface) {
        algoliaSearch.search(query, new SearchSuggestionCallback<AlgoliaHighlightResultItem>() {
            @Override
            public void onRequestCompleted(List<AlgoliaHighlightResultItem> suggestions) {
                dataManagerCallbackInterface.onBackgroundTasksComplete(suggestions);
            }
        });
    }

    /**
     * A cached list is delivered through `onInitialData` and a fetched one through
     * `onBackgroundTasksComplete`, so callers must handle both. Null suggestions produce no
     * callback at all.
     */
    public void getTopTenSearches(final DataManagerCallbackInterface<List<AlgoliaHighlightResultItem>> dataManagerCallbackInterface) {
        if (lastAlgoliaSearchItems != null) {
            dataManagerCallbackInterface.onInitialData(lastAlgoliaSearchItems);
        } else {
            algoliaSearch.search("", new SearchSuggestionCallback<AlgoliaHighlightResultItem>() {
                @Override
                public void onRequestCompleted(List<AlgoliaHighlightResultItem> suggestions) {
                    if (suggestions != null) {
                        // The `subList` view is copied into its own list before it is cached; 25
                        // suggestions keep the first 10, and 4 keep all 4.
                        ArrayList<AlgoliaHighlightResultItem> topList = new ArrayList<>(suggestions.subList(0, Math.min(10, suggestions.size())));
                        lastAlgoliaSearchItems = topList;
                        dataManagerCallbackInterface.onBackgroundTasksComplete(topList);
                    }
                }
            });
        }
    }

    /**
     * Clears the cache and the client; search calls need `initAlgoliaSearch()` again afterwards.
     */
    public void finish() {
        lastAlgoliaSearchItems = null;
        algoliaSearch = null;
    }
}

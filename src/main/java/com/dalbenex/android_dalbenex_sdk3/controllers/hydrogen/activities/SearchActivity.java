/*
 * Runs the search screen, where the toolbar's search field drives a suggestion list and submitting
 * opens the results screen. onCreate builds the shared-element transitions and the suggestion
 * adapter, installs the query listener, and only then seeds the field from the intent or the
 * latest recent search. Each text change rebuilds the list from matching recent searches, then
 * adds Algolia matches or, for blank text, top searches. Type-ahead analytics live in static
 * SearchParameters fields: onResume resets them, suggestion picks and text changes fill them, and
 * submit completes them and logs a Firebase search event.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionSet;
import android.transition.TransitionValues;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.SearchSuggestionAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.helpers.SearchParameters;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.RecentSearch;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SearchFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.AlgoliaHighlightResultItem;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchActivity extends BaseDalbenexActivity {

    private static final String TAG = "SearchActivity";
    private SearchSuggestionAdapter searchSuggestionAdapter;
    /**
     * Last text seen by onQueryTextChange; Algolia callbacks compare against it, so a slow reply
     * for older text adds nothing.
     */
    private String latestSuggestionQuery;
    /**
     * Shared by the enter and return transition sets, in milliseconds.
     */
    private static final int TRANSITION_DURATION = 450;
    /**
     * Cap on list rows when the query is blank; top searches only fill the slots recent searches
     * leave free.
     */
    public static final int MAX_TOP_SEARCHES = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActivityLayout(R.layout.dalbenex_search_activity);

        // Setup Enter Transition
        Transition search_to_back = getTransition(R.drawable.dalbenex_avd_search_to_back, true);
        getWindow().setSharedElementEnterTransition(search_to_back);

        // Setup Return Transition
        Transition back_to_search = getTransition(R.drawable.dalbenex_avd_back_to_search, false);
        getWindow().setSharedElementReturnTransition(back_to_search);

        RecyclerView searchSuggestionRecyclerView = (RecyclerView) findViewById(R.id.search_suggestion);
        searchSuggestionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        List<RecentSearch> recentSearches = SearchFusedDataManager.getInstance().getRecentSearches();
        // The list starts with every recent search; onCopy only puts the text in the field, while
        // onSubmit passes true after recording analytics.
        searchSuggestionAdapter = new SearchSuggestionAdapter(recentSearches, new SearchSuggestionAdapter.SearchActions() {
            @Override
            public void onCopy(final String query) {
                getToolbar().setSearchQuery(query, false);
            }

            @Override
            public void onSubmit(final String query, final int location) {
                try
                {
                    CharSequence currentQuery = getToolbar().getCurrentSearchQuery();

                    // currentQuery is the text typed before the pick; null records an empty value
                    // and zero characters. Because the selected option is no longer -1,
                    // onQueryTextSubmit keeps these values instead of overwriting them.
                    SearchParameters.setTrackingTypeAheadValue(currentQuery == null ? "" : currentQuery.toString());
                    SearchParameters.setTrackingTypeAheadNumCharactersEntered(currentQuery == null ? 0 : currentQuery.length());
                    SearchParameters.setTrackingTypeAheadOptionSelected(location);
                }
                catch (Exception e)
                {
                    FanLog.e(TAG, "Error preparing analytics", e);
                }


                getToolbar().setSearchQuery(query, true);
            }
        });

        searchSuggestionRecyclerView.setAdapter(searchSuggestionAdapter);
        setupSearchViewListener();

        getToolbar().setIsSearching(true);

        // Runs after the listener is installed.
        setQueryForSearchView(getIntent());

    }

    /**
     * A non-blank SEARCH_QUERY_STRING extra wins; otherwise the most recent saved search is used,
     * and with neither the field is left as is. The query is set without the submit flag.
     */
    private void setQueryForSearchView(Intent intentWithQuery) {
        String queryFromIntent =  intentWithQuery.getStringExtra("SEARCH_QUERY_STRING");
        if (!StringUtils.isBlank(queryFromIntent)) {
            getToolbar().setSearchQuery(queryFromIntent, false);
        }
        else {
            RecentSearch mostRecentSearch =  SearchFusedDataManager.getInstance().getMostRecentSearch();
            if (mostRecentSearch != null) {
                String recentSearchQuery = mostRecentSearch.getQuery();
                getToolbar().setSearchQuery(recentSearchQuery, false);
            }
        }
    }

    private void setupSearchViewListener()
    {


        getToolbar().setSearchViewOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(final String query) {
                // Saves the query, opens results for the built parameters, then moves focus to the
                // root layout.
                SearchFusedDataManager.getInstance().saveRecentSearch(query);
                SearchParameters searchParameters = new SearchParameters.SBuilder().setSearchString(query).build();
                Navigator.launchSearchResults(SearchActivity.this, searchParameters.toString(), true, false);
                getRootCoordinatorLayout().requestFocus();

                try {

                    // -1 is the reset value from onResume, meaning no suggestion was picked, so
                    // the typed text counts as the value: typing "shoe" and pressing enter records
                    // "shoe" and 4.
                    if (SearchParameters.getTrackingTypeAheadOptionSelected() == -1) {
                        SearchParameters.setTrackingTypeAheadValue(query == null ? "" : query);
                        SearchParameters.setTrackingTypeAheadNumCharactersEntered(query == null ? 0 : query.length());
                    }

                    // Takes a suggestion snapshot only when none was recorded yet.
                    if (StringUtils.isBlank(SearchParameters.getTrackingTypeAheadSuggestions()))
                        trackingSetTypeAheadSuggestions();

                    firebaseDoSearchTracking(query);
                }
                catch (Exception e)
                {
                    FanLog.e(TAG, "Error preparing analytics", e);
                }

                return true;
            }

            public boolean onQueryTextChange(final String query) {
                // Runs before the adapter is cleared, so it records the suggestions shown for the
                // previous text, which are the ones the user saw while typing.
                trackingSetTypeAheadSuggestions();
                latestSuggestionQuery = query;

                // The list is rebuilt from scratch on each change; a null lookup is treated as no
                // matches.
                searchSuggestionAdapter.clear();
                List<RecentSearch> matchingRecentSearches = SearchFusedDataManager.getInstance().getRecentSearches(query);
                if (matchingRecentSearches == null) {
                    matchingRecentSearches = new ArrayList<>();
                }
                searchSuggestionAdapter.addRecentSearchSuggestions(matchingRecentSearches);

                if (!StringUtils.isBlank(query)) {
                    SearchFusedDataManager.getInstance().queryAlgoliaSearch(query, new DataManagerCallback<List<AlgoliaHighlightResultItem>>() {
                        @Override
                        public void onBackgroundTasksComplete(List<AlgoliaHighlightResultItem> mAlgoliaHighlightResultItems) {
                            // Drops replies for text the user has already changed.
                            if (query.equals(latestSuggestionQuery)) {
                                searchSuggestionAdapter.addAlgoliaSearchSuggestions(mAlgoliaHighlightResultItems);
                            }
                        }

                        @Override
                        public void onError(String error, @Nullable RetryOnErrorCallback callback) { }
                    });
                }
                else {
                    // Blank text shows top searches after the recent ones.
                    getTopTenSearches();
                }
                return true;
            }
        });

    }

    private void getTopTenSearches() {
         // Free slots are counted when the call starts: with 3 recent rows, 10 - 3 = 7 slots; with
         // 10 or more, nothing is requested.
         final int maxNumOfTopTenSearchItems = MAX_TOP_SEARCHES - searchSuggestionAdapter.getDataset().size();
         if (maxNumOfTopTenSearchItems >= 1){
             SearchFusedDataManager.getInstance().getTopTenSearches(new DataManagerCallback<List<AlgoliaHighlightResultItem>>() {
                 @Override
                 public void onInitialData(List<AlgoliaHighlightResultItem> aLocalTopSearches) {
                     super.onInitialData(aLocalTopSearches);
                     // The local cache may hold fewer items than the free slots, so the end is capped.
                     searchSuggestionAdapter.addAlgoliaSearchSuggestions(aLocalTopSearches.subList(0, Math.min(aLocalTopSearches.size(), maxNumOfTopTenSearchItems)));
                 }
                 @Override
                 public void onBackgroundTasksComplete(List<AlgoliaHighlightResultItem> aTopSearches) {
                     // The remote list is used only when it has exactly 10 items; the free count
                     // is then between 1 and 10, so subList(0, 7) always fits.
                     if (aTopSearches != null && aTopSearches.size() == MAX_TOP_SEARCHES) {
                         searchSuggestionAdapter.addAlgoliaSearchSuggestions(aTopSearches.subList(0, maxNumOfTopTenSearchItems));
                     }
                 }

                 @Override
                 public void onError(String error, @Nullable RetryOnErrorCallback callback) { }
             });
         }
        
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume starts the analytics state fresh, with -1 meaning no suggestion
            // selected.
            SearchParameters.setTrackingTypeAheadTotalOptions(0);
            SearchParameters.setTrackingTypeAheadOptionSelected(-1);
            SearchParameters.setTrackingTypeAheadNumCharactersEntered(0);
            SearchParameters.setTrackingTypeAheadValue(null);
            SearchParameters.setTrackingTypeAheadSuggestions(null);
        }
        catch (Exception e)
        {
            FanLog.e(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Builds a set aimed only at the back icon: ChangeBounds moves it, and a custom transition
     * swaps in the animated drawable and starts it.
     */
    private Transition getTransition(final int animationId, final boolean isEnterTransition) {
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.setDuration(TRANSITION_DURATION);

        // Should only include the view needed to prevent change bounds for other view within activity
        transitionSet.addTarget(R.id.back_icon);
        ChangeBounds changeBounds = new ChangeBounds();
        changeBounds.setInterpolator(new FastOutSlowInInterpolator());
        transitionSet.addTransition(changeBounds);

        // The capture methods record nothing; startValues is used only to reach the view being
        // animated.
        Transition fadeIcon = new Transition() {
            @Override
            public void captureStartValues(TransitionValues transitionValues) {
            }

            @Override
            public void captureEndValues(TransitionValues transitionValues) {
            }

            @Override
            public Animator createAnimator(ViewGroup sceneRoot, TransitionValues startValues, TransitionValues endValues) {

                // The drawable is loaded anew for each animation.
                final Animatable animatable = (Animatable) getDrawable(animationId);

                // Without a drawable or start view the transition adds no animator.
                if (animatable == null || startValues == null) return null;
                if (startValues.view instanceof ImageView) {
                    ((ImageView) startValues.view).setImageDrawable((Drawable) animatable);

                    // The 0-to-1 animator changes nothing itself; it only gives the transition a
                    // start moment at which the drawable runs its own animation.
                    ValueAnimator animator = new ValueAnimator();
                    animator.setFloatValues(0.0F, 1.0F);
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Only on return is the search view hidden, so the field is gone while
                            // the icon turns back into a search icon.
                            if (!isEnterTransition) {
                                getToolbar().hideSearchView();
                            }
                            animatable.start();
                        }
                    });

                    return animator;
                }
                return null;
            }
        };

        transitionSet.addTransition(fadeIcon);
        return transitionSet;
    }

    /**
     * Records how many rows the list holds and joins each row's first string, after
     * HtmlUtils.fromHtml, with ";" between them and none at the end: rows a, b and c give "a;b;c".
     * An empty list gives 0 and an empty string. Failures are logged at verbose level and leave
     * earlier values in place.
     */
    void trackingSetTypeAheadSuggestions()
    {
        try {

            List<Pair<String, Integer>> dataset = searchSuggestionAdapter.getDataset();
            SearchParameters.setTrackingTypeAheadTotalOptions(dataset.size());
            StringBuilder suggestionStringBuilder = new StringBuilder();

            for (Iterator<Pair<String, Integer>> iterator = dataset.iterator(); iterator.hasNext();) {
                Pair<String, Integer> datasetItem = iterator.next();
                suggestionStringBuilder.append(HtmlUtils.fromHtml(datasetItem.first));
                if (iterator.hasNext())
                    suggestionStringBuilder.append(";");
            }

            SearchParameters.setTrackingTypeAheadSuggestions(suggestionStringBuilder.toString());
        }
        catch (Exception e)
        {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
    /**
     * Logs the raw submitted query as the search_term of a Firebase search event; failures are
     * only logged.
     */
    private void firebaseDoSearchTracking(final String query)
    {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("search_term", query);
            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.search, bundle);
        }
        catch (Exception e)
        {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

}

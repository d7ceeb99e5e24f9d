package com.dalbenex.android_dalbenex_sdk3.managers;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.Client;
import com.algolia.search.saas.CompletionHandler;
import com.algolia.search.saas.Index;
import com.algolia.search.saas.Query;
import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.networking.SearchSuggestionProvider;
import com.dalbenex.android_dalbenex_sdk3.networking.models.AlgoliaHighlightResultItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.AlgoliaSearchResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.models.AlgoliaSearchResultHit;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Used for the managing and issue search reuests for item information
 */
public class AlgoliaSearch implements SearchSuggestionProvider {
    private static final String TAG = "AlgoliaSearch";
    // max hits per search page result
    private static final int HITS_PER_PAGE = 50;
    private Index algoliaIndex;
    private Query query;

    /**
     * Provides the information required to set up search this object
     *
     * @param applicationId - A string used to identify your application in the Algolia API
     * @param apiKey - An api key used to access the Algolia API
     * @param indexName - Name of the index to search within
     */
    public AlgoliaSearch(String applicationId, String apiKey, String indexName) {
        algoliaIndex = new Client(applicationId, apiKey).getIndex(indexName);

        //Initialize search query
        query = new Query()
                .setHighlightPreTag("<b>")
                .setHighlightPostTag("</b>")
                .setHitsPerPage(HITS_PER_PAGE);
    }

    @Override
    public void search(String queryString, final SearchSuggestionCallback searchSuggestionCallback) {
        query.setQuery(queryString);

        algoliaIndex.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                if (error != null) {
                    FanLog.e(TAG, "Error Code: " + error.getStatusCode() + ", Error Message: " + error.getMessage());
                } else {
                    Gson searchTransformer = new Gson();
                    List<AlgoliaHighlightResultItem> results = new ArrayList<>();

                    AlgoliaSearchResponse response = searchTransformer.fromJson(content.toString(), AlgoliaSearchResponse.class);
                    List<AlgoliaSearchResultHit> searchHits = response.getHits();

                    // collect the highlighted item of each hit
                    for (AlgoliaSearchResultHit hit : searchHits) {
                        results.add(hit.getHighlightResult().getItem());
                    }

                    if (searchSuggestionCallback != null) {
                        searchSuggestionCallback.onRequestCompleted(results);
                    }
                }
            }
        });
    }
}

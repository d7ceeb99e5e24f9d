package com.dalbenex.android_dalbenex_sdk3.networking;

import com.dalbenex.android_dalbenex_sdk3.managers.SearchSuggestionCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.AlgoliaHighlightResultItem;

/**
 * A source of search suggestions for what the user is typing.
 */
public interface SearchSuggestionProvider {

    /**
     * Looks up suggestions for the query, and hands them to the callback when they arrive. An empty
     * query asks for the top suggestions.
     */
    void search(String query, SearchSuggestionCallback<AlgoliaHighlightResultItem> searchSuggestionCallback);
}

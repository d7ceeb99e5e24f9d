package com.dalbenex.android_dalbenex_sdk3.managers;

import java.util.List;

/**
 * Interface for a listener associated with requesting a search suggestions
 *
 */

public interface SearchSuggestionCallback<T> {

    /**
     * Receives the suggestions produced for a completed search suggestion request.
     */
    void onRequestCompleted(List<T> model);
}

/*
 * Shows one combined list of search suggestions, recent searches and Algolia results, each stored
 * as a pair of display text and a type tag. The constructor adds the recent searches first, and
 * later calls append more of either kind and refresh the whole list. Tapping the icon or the text
 * submits the query with its position, and tapping the copy icon hands the query to onCopy; both
 * go through SearchActions. The stored text is converted with HtmlUtils.fromHtml both when it is
 * shown and when it is passed to a callback.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.RecentSearch;
import com.dalbenex.android_dalbenex_sdk3.networking.models.AlgoliaHighlightResultItem;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSuggestionAdapter extends BaseDalbenexAdapter<Pair<String, Integer>> {
    private static final String TAG = SearchSuggestionAdapter.class.getSimpleName();
    /**
     * These type tags are stored as the Integer half of each pair, and bind chooses the icon from
     * them.
     */
    private static final int RECENT_SEARCH = 1;
    private static final int ALGOLIA_SEARCH = 2;
    private SearchActions callback;

    public SearchSuggestionAdapter(List<RecentSearch> recentSearchResponses, SearchActions callback) {
        // Starts from an empty, mutable list that the add methods append to.
        super(new ArrayList<Pair<String, Integer>>());
        // Recent searches are added before anything else, so they appear at the top.
        this.addRecentSearchSuggestions(recentSearchResponses);
        this.callback = callback;
    }

    @Override
    public SearchSuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_layout_search_suggestion_item, parent, false);
        final SearchSuggestionViewHolder viewHolder = new SearchSuggestionViewHolder(view);
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (CollectionUtils.isInvalidRecyclerViewPosition(adapterPosition)){
                    return;
                }
                // The position is passed with the query so the receiver knows which row was
                // chosen.
                callback.onSubmit(getQueryFromSelectedPosition(adapterPosition), adapterPosition);
            }
        });
        viewHolder.setOnCopyQuery(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adapterPosition = viewHolder.getAdapterPosition();
                if (CollectionUtils.isInvalidRecyclerViewPosition(adapterPosition)){
                    return;
                }
                callback.onCopy(getQueryFromSelectedPosition(adapterPosition));
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ((SearchSuggestionViewHolder) holder).bind(dataset.get(position));
    }

    /**
     * Returns null for an invalid position; otherwise it converts the stored text with
     * HtmlUtils.fromHtml and returns that result's string form.
     */
    private String getQueryFromSelectedPosition(int suggestionPosition) {
        if (CollectionUtils.isInvalidRecyclerViewPosition(suggestionPosition))
            return null;
        Pair<String, Integer> querySelected = dataset.get(suggestionPosition);
        return HtmlUtils.fromHtml(querySelected.first).toString();
    }

    private static class SearchSuggestionViewHolder extends BaseViewHolder{
        ImageView searchSuggestionIcon;
        TextView searchSuggestionText;
        ImageView copyIcon;
        Context context;

        SearchSuggestionViewHolder(View view) {
            super(view);
            searchSuggestionIcon = (ImageView) view.findViewById(R.id.search_suggestion_icon);
            searchSuggestionText = (TextView) view.findViewById(R.id.search_suggestion_text);
            copyIcon = (ImageView) view.findViewById(R.id.copy_icon);
            context = view.getContext();
        }

        void setOnCopyQuery(View.OnClickListener listener) {
            copyIcon.setOnClickListener(listener);
        }

        void setOnClickListener(View.OnClickListener listener) {
            searchSuggestionIcon.setOnClickListener(listener);
            searchSuggestionText.setOnClickListener(listener);
        }

        void bind(Pair<String, Integer> suggestionValue) {
            // Unboxes the Integer tag; an unknown tag logs an error and returns early, so the
            // holder keeps the icon and text from its previous binding.
            switch (suggestionValue.second) {
                case RECENT_SEARCH:
                    searchSuggestionIcon.setImageDrawable(context.getDrawable(R.drawable.dalbenex_ic_recent));
                    break;
                case ALGOLIA_SEARCH:
                    searchSuggestionIcon.setImageDrawable(context.getDrawable(R.drawable.dalbenex_ic_search));
                    break;
                default:
                    FanLog.e(TAG, "Attempted to bind an invalid search suggestion - search suggestion should be recent search or algolia search");
                    return;
            }
            searchSuggestionText.setText(HtmlUtils.fromHtml(suggestionValue.first));
        }
    }

    /**
     * Appends after the existing entries instead of replacing them; the list must be non-null, and
     * each call refreshes the whole adapter.
     */
    public void addRecentSearchSuggestions(@NonNull List<RecentSearch> recentSearchResponses) {
        for (RecentSearch s : recentSearchResponses) {
            dataset.add(new Pair<>(s.getQuery(), RECENT_SEARCH));
        }
        notifyDataSetChanged();
    }

    /**
     * Each value is stored as it comes, so it goes through the same HTML conversion in bind and on
     * tap as the recent searches.
     */
    public void addAlgoliaSearchSuggestions(@NonNull List<AlgoliaHighlightResultItem> algoliaResults) {

        for (AlgoliaHighlightResultItem h : algoliaResults) {
            dataset.add(new Pair<>(h.getValue(), ALGOLIA_SEARCH));
        }
        notifyDataSetChanged();
    }

    public interface SearchActions {
        void onCopy(String query);
        void onSubmit(String query, int position);
    }
}

/*
 * Shows filter sections in a RecyclerView, each a title above a flow of tag buttons built from the
 * section's links; tapping a tag passes that link's href to the callback. A section first shows at
 * most MAX_FILTERS tags. "See more" appends the rest and "see less" removes them again, and each
 * tap switches which of the two controls is visible. Each holder keeps its own copy of the current
 * links, which bind refreshes and the expand and collapse handlers read.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.Link;
import com.dalbenex.android_dalbenex_sdk3.networking.models.Section;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexFlowLayout;
import com.dalbenex.android_dalbenex_sdk3.utils.ColorStateListUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class FiltersAdapter extends BaseDalbenexAdapter<Section> {

    private static final String TAG = FiltersAdapter.class.getSimpleName();
    /**
     * Number of filters shown before "see more" is tapped.
     */
    private static final int MAX_FILTERS = 10;

    /**
     * One instance is shared by every holder and passed to each at creation, so all tags report to
     * the same callback.
     */
    private final FiltersCallback callback;

    public interface FiltersCallback {
        void onLinkTapped(String link);
    }

    public FiltersAdapter(List<Section> filters, FiltersCallback callback) {
        super(filters);
        this.callback = callback;
    }

    @NonNull
    @Override
    public FiltersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dalbenex_layout_filters_view, parent, false);
        return new FiltersViewHolder(view, callback);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        FiltersViewHolder viewHolder = (FiltersViewHolder) holder;
        Section filter = dataset.get(position);
        viewHolder.bind(filter.getName(), filter.getLinks());
    }

    private static class FiltersViewHolder extends BaseViewHolder {

        DalbenexFlowLayout flowLayout;
        TextView sectionTitle;
        TextView seeMore;
        TextView seeLess;
        FiltersCallback callback;
        /**
         * A per-holder copy. The see more and see less handlers index into it, so it must match
         * the buttons currently in flowLayout.
         */
        List<Link> links = new ArrayList<>();

        FiltersViewHolder(View itemView, FiltersCallback callback) {
            super(itemView);
            this.flowLayout = itemView.findViewById(R.id.filters);
            this.sectionTitle = itemView.findViewById(R.id.section_title);
            this.seeMore = itemView.findViewById(R.id.see_more_text);
            this.seeLess = itemView.findViewById(R.id.see_less_text);
            // Handlers are attached once per holder and act on whatever links the latest bind
            // stored.
            this.seeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFullItems();
                    seeMore.setVisibility(View.GONE);
                    seeLess.setVisibility(View.VISIBLE);
                }
            });
            this.seeLess.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLessItems();
                    seeMore.setVisibility(View.VISIBLE);
                    seeLess.setVisibility(View.GONE);
                }
            });
            this.callback = callback;
        }

        void bind(String title, List<Link> items) {
            sectionTitle.setText(title);
            links.clear();
            // A null or empty list leaves this section's title with no tags or buttons.
            if (items != null) {
                links.addAll(items);
            }
            // With 14 links, 14 > 10, so see more is shown. With exactly 10 links it stays hidden,
            // because there would be nothing to append.
            ViewUtils.showOrHideViews(links.size() > MAX_FILTERS, this.seeMore);
            seeLess.setVisibility(View.GONE);
            // Old buttons are removed before new ones are added, because a recycled holder still
            // holds the previous section's tags.
            flowLayout.removeAllViews();
            addFilterButtons(0, MAX_FILTERS);
        }

        private void showFullItems(){
            if (MAX_FILTERS >= links.size())
                return;
            // For 14 links, this appends links 10 through 13 after the first ten.
            addFilterButtons(MAX_FILTERS, links.size());
        }

        private void showLessItems() {
            // Removes exactly the views past the first MAX_FILTERS, for example removeViews(10, 4)
            // for 14 links, which restores the collapsed state.
            if (MAX_FILTERS < links.size())
                flowLayout.removeViews(MAX_FILTERS, links.size() - MAX_FILTERS);
        }

        /**
         * numberOfElements is used as an exclusive end index capped at links.size(), so
         * addFilterButtons(0, 10) with 6 links adds indexes 0 to 5.
         */
        private void addFilterButtons(int firstElementPos, int numberOfElements) {
            if (firstElementPos >= links.size())
                return;
            if (numberOfElements >= links.size())
                numberOfElements = links.size();
            for(int i = firstElementPos ; i < numberOfElements ; i ++) {
                View filterButton = createFilterButton(links.get(i));
                flowLayout.addView(filterButton);
            }
        }

        private View createFilterButton(Link link) {
            Context context = flowLayout.getContext();
            // Inflated against flowLayout without attaching, so the button takes its layout params
            // from the flow layout while the caller adds it in list order.
            View itemView = LayoutInflater.from(context).inflate(
                    R.layout.dalbenex_layout_filter_item_view, flowLayout, false);
            AppCompatTextView tagIcon = itemView.findViewById(R.id.tag_filter);
            tagIcon.setBackgroundTintList(ColorStateListUtils.getSecondaryColorStateList(context));
            tagIcon.setText(link.getName());
            tagIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button captures its own link, so each tag reports its own href.
                    callback.onLinkTapped(link.getHref());
                }
            });
            return itemView;
        }

    }
}

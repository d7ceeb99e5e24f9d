/*
 * Lists the filters a user has applied, each with a remove button, and reports a removal through
 * RemoveFilterCallback using the filter's href. The click handler is set once per holder on the
 * remove button. It finds the filter in the shared dataset when the tap happens and skips stale
 * positions, null entries and blank hrefs. Binding indents each row by its position, so each later
 * filter sits further to the right.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.RemovableFilter;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.util.List;

/**
 * This is an adapter for the removable filters or crumbs for filters that the users have applied
 *
 */
public class RemovableFiltersAdapter extends BaseDalbenexAdapter<RemovableFilter> {
    private static final String TAG = RemovableFiltersAdapter.class.getSimpleName();

    /**
     * Required at construction and called without a null check.
     */
    private final RemoveFilterCallback callback;

    public RemovableFiltersAdapter(List<RemovableFilter> data, RemoveFilterCallback callback) {
        super(data);
        this.callback = callback;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater .from(parent.getContext()).inflate(R.layout.dalbenex_layout_removable_filters_view, parent, false);
        final RemovableFiltersViewHolder viewHolder = new RemovableFiltersViewHolder(view);

        viewHolder.setRemoveFilterListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int adapterPosition = viewHolder.getAdapterPosition();
                if (CollectionUtils.isInvalidRecyclerViewPosition(adapterPosition)){
                    return;
                }
                RemovableFilter filter = dataset.get(adapterPosition);
                // Only filters with a non-blank href are reported, because the href is the only
                // value passed on; taps on any other filter do nothing.
                if (filter != null && !StringUtils.isBlank(filter.getHref())) {
                    callback.onRemove(filter.getHref());
                }
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        RemovableFilter filter = dataset.get(position);
        ((RemovableFiltersViewHolder) holder).bind(filter, position);
    }

    private static class RemovableFiltersViewHolder extends BaseViewHolder {
        RelativeLayout removableItemContainer;
        TextView removableFilterName;
        ImageView removeButton;
        /**
         * Kept so bind can read dimension resources.
         */
        Context context;

        RemovableFiltersViewHolder(View view) {
            super(view);

            removableItemContainer = (RelativeLayout) view.findViewById(R.id.removable_item_container);
            removableFilterName = (TextView) view.findViewById(R.id.removable_filter_name);
            removeButton = (ImageView) view.findViewById(R.id.remove_button);
            context = view.getContext();
        }

        void setRemoveFilterListener(View.OnClickListener listener) {
            removeButton.setOnClickListener(listener);
        }

        void bind(RemovableFilter removableFilter, int itemPosition) {
            // The left padding grows with the position; with a 20px step, rows 0, 1 and 2 get 0,
            // 20 and 40px, so the first row has no indent.
            int paddingLeft = itemPosition * context.getResources().getDimensionPixelSize(R.dimen.dalbenex_removable_filter_left_padding);
            int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.dalbenex_standard_margin);

            // The value held in paddingRight, the standard margin, is used for the top, right and
            // bottom alike.
            removableItemContainer.setPadding(paddingLeft, paddingRight, paddingRight, paddingRight);

            removableFilterName.setText(removableFilter.getDisplayValue());
        }
    }

    public interface RemoveFilterCallback {
        void onRemove(String href);
    }
}

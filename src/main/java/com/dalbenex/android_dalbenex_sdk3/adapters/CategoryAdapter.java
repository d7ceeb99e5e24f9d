/*
 * Shows categories in a RecyclerView, each row displaying a category's name and product count
 * through a formatted string resource, and reports a row tap to an optional listener.
 * onCreateViewHolder inflates the row and wires its click handler once per holder, and
 * onBindViewHolder fills the text for the current position from the shared dataset. The listener
 * can be passed to the constructor or replaced later with setOnClickListener, and while it is
 * null, taps do nothing.
 */
package com.dalbenex.android_dalbenex_sdk3.adapters;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Category;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;

import java.util.List;

public class CategoryAdapter extends BaseDalbenexAdapter<Category> {

    public interface CategorySelectedListener {
        void onCategorySelected(Category category);
    }

    /**
     * Null until supplied. It is read when a tap happens, so a listener set after holders already
     * exist still receives taps.
     */
    private CategorySelectedListener clickListener;

    public CategoryAdapter(List<Category> categories) {
        this(categories, null);
    }

    public CategoryAdapter(List<Category> categories, CategorySelectedListener clickListener) {
        super(categories);
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public BaseDalbenexAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dalbenex_category_item_layout, parent, false);
        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(view);
        categoryViewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at creation,
                // because a holder is reused for different rows; positions the utility check
                // rejects are ignored.
                int adapterPosition = categoryViewHolder.getAdapterPosition();
                if (!CollectionUtils.isInvalidRecyclerViewPosition(adapterPosition)) {
                    if (clickListener != null) {
                        clickListener.onCategorySelected(dataset.get(adapterPosition));
                    }
                }
            }
        });
        return categoryViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseDalbenexAdapter.BaseViewHolder holder, int position) {
        // A rejected position leaves the holder's current text unchanged.
        if (CollectionUtils.isInvalidRecyclerViewPosition(position)) {
            return;
        }
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        Category category = dataset.get(position);
        categoryHolder.bind(category.getName(), category.getProductCount());
    }

    public void setOnClickListener(CategorySelectedListener clickListener) {
        this.clickListener = clickListener;
    }

    public static final class CategoryViewHolder extends BaseDalbenexAdapter.BaseViewHolder {
        DalbenexStyledTextView categoryTextView;
        View fullView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            fullView = itemView;
            categoryTextView = itemView.findViewById(R.id.category);
        }

        /**
         * The string resource receives the name and the count as two format arguments, for example
         * "Shoes" and 12, and its pattern decides how they appear together.
         */
        void bind(String categoryName, int productCount) {
            Resources resources = categoryTextView.getContext().getResources();
            String categoryNameAndQuantity = resources.getString(R.string.dalbenex_category_for_display, categoryName, productCount);
            categoryTextView.setText(categoryNameAndQuantity);
        }

        void setOnClickListener(View.OnClickListener listener) {
            // The click target is the whole row view, not only the text.
            fullView.setOnClickListener(listener);
        }
    }
}

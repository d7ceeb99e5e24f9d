/*
 * Shows a titled group of page-section items in a two-column grid. Construction inflates the
 * layout, caches the header views and attaches an adapter that starts with an empty list, so the
 * grid already has an adapter before any data arrives. setupProductGroup later fills the header,
 * hands the items to the adapter and wires the header and item click listeners.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.ProductGroupItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ApiDrivenProductGroupView extends BaseApiDrivenView {

    private TextView titleTextView;
    private TextView subTitleView;
    private ImageView chevron;
    private LinearLayout headerContainer;
    private ProductGroupItemAdapter productGroupItemAdapter;
    /**
     * Number of columns given to the grid layout manager.
     */
    private static final int SPAN_COUNT = 2;


    public ApiDrivenProductGroupView(Context context) {
        super(context);
        init();
    }

    public ApiDrivenProductGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApiDrivenProductGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_api_driven_product_group_list_view, this);
        headerContainer = findViewById(R.id.header_container);
        titleTextView = findViewById(R.id.header_text_view);
        subTitleView = findViewById(R.id.sub_title);
        chevron = findViewById(R.id.show_all_chevron);

        RecyclerView productGroupRecyclerView = findViewById(R.id.product_group_list);
        productGroupRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));

        // The empty list lets the RecyclerView hold an adapter from the start; the real items
        // arrive through setDataset in setupProductGroup.
        List<PageSection> pageSections = new ArrayList<>();
        productGroupItemAdapter = new ProductGroupItemAdapter(pageSections);
        productGroupRecyclerView.setAdapter(productGroupItemAdapter);
        // With nested scrolling off, the grid scrolls with the outer page instead of scrolling on
        // its own.
        productGroupRecyclerView.setNestedScrollingEnabled(false);
    }

    public void setupProductGroup(String title,
                                  String subtitle,
                                  List<PageSection> items,
                                  OnClickListener headerClickListener,
                                  ProductGroupItemAdapter.ProductGroupItemListener productGroupItemListener) {

        titleTextView.setText(title);
        productGroupItemAdapter.setDataset(items);
        headerContainer.setOnClickListener(headerClickListener);
        productGroupItemAdapter.setupItemClickListener(productGroupItemListener);

        // A blank subtitle only hides the chevron and leaves subTitleView's text as it was; a
        // non-blank one sets the text and leaves the chevron's visibility unchanged.
        if (StringUtils.isBlank(subtitle)) {
            ViewUtils.showOrHideViews(false, chevron);
        } else {
            subTitleView.setText(subtitle);
        }
    }
}

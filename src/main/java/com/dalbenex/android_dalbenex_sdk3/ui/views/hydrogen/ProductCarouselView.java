/*
 * Horizontal carousel of products under a header, built from a server page section. setPageSection
 * fills the inherited section fields and the header texts. setupApiDrivenProductCarousel then
 * builds the adapter, remembers the header-only flag and wires the header tap, and
 * refreshProductCarousel later swaps the items. Both setup and refresh run toggleViews, so
 * visibility follows the current product list.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.ProductCarouselHorizontalAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.util.List;

public class ProductCarouselView extends BaseApiDrivenView {

    private RecyclerView productList;
    private ProductCarouselHorizontalAdapter productsAdapter;
    private DalbenexStyledTextView headerTitleText;
    private DalbenexStyledTextView subTitleView;
    private ImageView showAllChevronView;
    private LinearLayout headerContainer;
    /**
     * Kept from setup so refresh applies the same header-only rule without the caller passing it
     * again.
     */
    private boolean isCarouselHeaderTitleOnly;

    public ProductCarouselView(Context context) {
        super(context);

        init();
    }

    public ProductCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ProductCarouselView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_fragment_product_carousel, this);

        productList = (RecyclerView) findViewById(R.id.product_list_recycler_view);

        // Items scroll horizontally in normal order, not reversed.
        productList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        headerTitleText = (DalbenexStyledTextView) findViewById(R.id.header_text_view);
        subTitleView = (DalbenexStyledTextView) findViewById(R.id.sub_title);
        showAllChevronView = (ImageView) findViewById(R.id.show_all_chevron);
        headerContainer = (LinearLayout) findViewById(R.id.header_container);
    }

    @Override
    public void setPageSection(PageSection pageSection) {
        // These fields belong to BaseApiDrivenView; only title and subtitle are shown on screen
        // here.
        this.title = pageSection.getTitle();
        this.linkUrl = pageSection.getLinkUrl();
        this.imageUrl = pageSection.getImageUrl();
        this.subItems = pageSection.getItems();
        this.subtitle = pageSection.getSubtitle();
        this.pageSection = pageSection;

        headerTitleText.setText(title);
        subTitleView.setText(subtitle);
    }

    /**
     * Each call makes a new adapter, replacing any earlier one and its listener. The header click
     * listener is also replaced, and a null listener makes header taps do nothing.
     */
    public void setupApiDrivenProductCarousel(final List<Product> products, boolean isCarouselHeaderTitleOnly, final ProductCarouselHorizontalAdapter.ProductCarouselListener listener) {
        this.isCarouselHeaderTitleOnly = isCarouselHeaderTitleOnly;

        toggleViews(products, isCarouselHeaderTitleOnly);

        productsAdapter = new ProductCarouselHorizontalAdapter(products, listener);
        productList.setAdapter(productsAdapter);

        headerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleTapped();
                }
            }
        });
    }

    /**
     * Before setup there is no adapter, so the call returns without changing visibility or items.
     */
    public void refreshProductCarousel(List<Product> products) {
        if (productsAdapter == null) {
            return;
        }

        toggleViews(products, isCarouselHeaderTitleOnly);
        productsAdapter.clearAndAddAll(products);
    }

    private void toggleViews(List<Product> products, boolean isCarouselHeaderTitleOnly) {
        // A null list and an empty list both count as no products.
        boolean hasProducts = products != null && products.size() > 0;
        // Example: with three products and header-only set, this call shows the list, title,
        // subtitle and chevron. The next call then hides the subtitle and chevron again, leaving
        // the list and title.
        ViewUtils.showOrHideViews(hasProducts, productList, headerTitleText, subTitleView, showAllChevronView);
        // Subtitle and chevron stay hidden without products. Header-only
        // hides them even when products exist.
        ViewUtils.showOrHideViews(hasProducts && !isCarouselHeaderTitleOnly, subTitleView, showAllChevronView);
    }
}

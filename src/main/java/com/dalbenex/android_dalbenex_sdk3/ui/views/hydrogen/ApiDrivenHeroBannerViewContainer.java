/*
 * Shows a horizontally scrolling row of image banners for a page section. init inflates the layout
 * and keeps references to the row and to its scroll view; every constructor calls init, so both
 * exist before any banner is added. Each call to createAndAddLeagueViewWithClickListener appends
 * one banner. That banner's size is worked out later, from the scroll view's width. Banners are
 * only ever appended here.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.networking.models.PageSection;

/**
 * Container view that holds a horizontally scrolling row of hero banners
 */
public class ApiDrivenHeroBannerViewContainer extends BaseApiDrivenView {

    private static final String TAG = "HeroBannerView";

    //We will use this view's width later to calculate what our banner dimensions should be
    private HorizontalScrollView horizontalScrollViewLayoutToCalculateBannerWidthWith;
    private LinearLayout linearLayoutToHoldBanners;

    public ApiDrivenHeroBannerViewContainer(Context context) {
        super(context);
        init();
    }

    public ApiDrivenHeroBannerViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ApiDrivenHeroBannerViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_api_driven_hero_banner_container, this);
        linearLayoutToHoldBanners = findViewById(R.id.dalbenex_promo_banners_linear_layout);
        horizontalScrollViewLayoutToCalculateBannerWidthWith = findViewById(R.id.dalbenex_promo_banners_scroll_view);
    }

    /**
     * Does nothing beyond the base implementation.
     */
    @Override
    public void setPageSection(PageSection pageSection) {
        super.setPageSection(pageSection);
    }

    /**
     * Only the image URL of pageConfig is used, and a null tag leaves the banner untagged. The
     * integer is how many banners share the scroll view's width: 2 gives each banner half that
     * width, while 1 or less gives each the full width.
     */
    public void createAndAddLeagueViewWithClickListener(PageSection pageConfig, View.OnClickListener clickListener, int integerToDetermineApproximateHeightAndWidth, @Nullable String anyAdditionalTagsToAdd) {

        ApiDrivenInternalHeroBannerView apiDrivenInternalHeroBanner = new ApiDrivenInternalHeroBannerView(getContext());
        apiDrivenInternalHeroBanner.setTag(anyAdditionalTagsToAdd);
        apiDrivenInternalHeroBanner.setupApiDrivenInternalHeroBannerView(getContext(), horizontalScrollViewLayoutToCalculateBannerWidthWith, pageConfig.getImageUrl(), clickListener, integerToDetermineApproximateHeightAndWidth);
        linearLayoutToHoldBanners.addView(apiDrivenInternalHeroBanner);
    }
}

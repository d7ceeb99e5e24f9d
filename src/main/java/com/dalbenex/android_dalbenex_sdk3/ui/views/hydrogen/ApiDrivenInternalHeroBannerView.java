package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.squareup.picasso.Picasso;

public class ApiDrivenInternalHeroBannerView extends AppCompatImageView {

    public ApiDrivenInternalHeroBannerView(Context context) {
        super(context);

    }

    public ApiDrivenInternalHeroBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApiDrivenInternalHeroBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Setup method for our banner (ImageView)
     * @param context Used to load the image with Picasso
     * @param rootViewToCalculateWidthOfBannerFrom The view passed in which is used to calculate our width of the banner from
     * @param bannerImageUrl Used to load the image from for the banner
     * @param clickListener Click listener for this banner
     * @param integerToDetermineApproximateHeightAndWidth Number of banners that the width is divided by to calculate our height/width from
     */
    public void setupApiDrivenInternalHeroBannerView(final Context context, final View rootViewToCalculateWidthOfBannerFrom, final String bannerImageUrl, OnClickListener clickListener, final int integerToDetermineApproximateHeightAndWidth) {
        // Each call adds another layout listener and image load, so call this once per banner.
        setOnClickListener(clickListener);

        //We need to use the view passed in to calculate our width of the banner off of so we need to check on global layout to make sure we have dimensions
        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // The sizes are truncated to whole pixels and sent in the image URL, and
                        // fit() then scales the image to the view's bounds.
                        float bannerWidth;

                        // Ensure we call it only once
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        // If the root has still not been measured, this reads 0 and both sizes
                        // become 0.
                        float width = rootViewToCalculateWidthOfBannerFrom.getWidth();
                        float height;

                        //if we're going to have multiple columns, make height and width appropriate
                        if (integerToDetermineApproximateHeightAndWidth > 1) {
                            // Example: a 1080 px root with a count of 2 gives a banner 540 px wide
                            // and 1080 × 4/9 / 2 = 240 px high. A count of 0 or below goes to the
                            // else branch, so there is never a division by zero.
                            bannerWidth = width / integerToDetermineApproximateHeightAndWidth;
                            // Calculate banner height - 4/9 of the width
                            height = width * ImageUtils.HERO_BANNER_4_X_9_RATIO / integerToDetermineApproximateHeightAndWidth;
                        }
                        else {
                            // Single banner at full width, e.g. a 1080 px root gives a banner 1080
                            // × 480 px.
                            bannerWidth = width;
                            height = width * ImageUtils.HERO_BANNER_4_X_9_RATIO;
                        }

                        //Load normal image using picasso
                        Picasso.get()
                                .load(ImageUtils.getImageUrlWithHeightAndWidth(bannerImageUrl, (int)height, (int)bannerWidth))
                                .fit()
                                .into(ApiDrivenInternalHeroBannerView.this);

                        // Setting banner minimum heights and widths
                        ApiDrivenInternalHeroBannerView.this.setMinimumHeight( (int)(height));
                        // The minimums make the view measure at least the computed size even
                        // before the image arrives.
                        ApiDrivenInternalHeroBannerView.this.setMinimumWidth( (int)(bannerWidth));
                    }
                });
    }
}

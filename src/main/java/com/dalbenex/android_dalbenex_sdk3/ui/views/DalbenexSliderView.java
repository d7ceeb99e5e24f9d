/*
 * Wraps a square ViewPager of images with a row of page indicator views and a close button, all
 * inflated from one layout into this RelativeLayout. Each adapter data change rebuilds one
 * indicator per image and selects the first. Each page selection moves the selection by updating
 * imageShown. toggleFullScreen switches the pager between zero margins with the close button shown
 * and the margins captured from XML at init; the close button forwards to an
 * ExitFullScreenListener. The current position and the zoom flag are carried across state saves by
 * SavedState.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.ImageSliderAdapter;

/**
 * Provides a view for image sliding
 */

public class DalbenexSliderView extends RelativeLayout {

    /**
     * Index of the first image, used as the starting value of imageShown and the value it resets
     * to whenever the indicators are rebuilt.
     */
    private static final int INITIAL_POS = 0;
    private static final int NO_MARGIN = 0;
    private static final String TAG = "Slider";

    private LinearLayout pagerIndicatorLayout;
    /**
     * Index of the page the pager last reported as selected; it picks the selected indicator child
     * and the URL returned by getShownImageUrl.
     */
    private int imageShown = INITIAL_POS;
    /**
     * These margins are captured from the pager's XML layout params in init, before
     * toggleFullScreen can overwrite them, so the normal margins can be rebuilt later.
     */
    private int imageStartMargin = NO_MARGIN;
    private int imageEndMargin = NO_MARGIN;
    private int imageTopMargin = NO_MARGIN;
    private int imageBottomMargin = NO_MARGIN;

    private ImageSliderAdapter imageAdapter;
    private DalbenexSquareViewPager viewPager;

    /**
     * Last flag passed to resetZoomAndSetScalable, kept so it can be saved and restored with the
     * instance state.
     */
    private boolean allowZoom;

    private ExitFullScreenListener exitFullScreenListener;
    private ImageView closeButton;

    public DalbenexSliderView(Context context) {
        super(context);
        init();
    }

    public DalbenexSliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {

        // Inflating with this as the root attaches the layout's views here, so the findViewById
        // calls below must come after this line.
        inflate(getContext(), R.layout.dalbenex_layout_image_slider_include, this);

        pagerIndicatorLayout = (LinearLayout) findViewById(R.id.pager_indicator_container);

        closeButton = (ImageView) findViewById(R.id.close_button);
        // A missing listener is only logged, so tapping close before setExitFullScreenListener has
        // no visible effect.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (exitFullScreenListener == null) {
                    FanLog.e(TAG, "ExitFullScreenListener is null - please set ExitFullScreenListener when initializing DalbenexSliderView!");
                } else {
                    exitFullScreenListener.onExit();
                }
            }
        });

        viewPager = (DalbenexSquareViewPager) findViewById(R.id.image_slider_viewpager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Negative positions are logged and ignored; reselecting the current position
                // skips the indicator refresh.
                if (position < 0) {
                    FanLog.e(TAG, "Position is negative - must be positive");
                } else if (position != imageShown) {
                    imageShown = position;

                    updatePagerIndicator();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        // The cast needs the pager's params to be RelativeLayout.LayoutParams, which holds only
        // while it sits directly in this layout.
        LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
        imageStartMargin = params.getMarginStart();
        imageEndMargin = params.getMarginEnd();
        imageTopMargin = params.topMargin;
        imageBottomMargin = params.bottomMargin;

        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dalbenex_white));
    }

    /**
     * The observer is registered before the pager gets the adapter. Indicators are built only when
     * the adapter later reports a data change, not by this call itself.
     */
    public void setAdapter(ImageSliderAdapter adapter) {

        imageAdapter = adapter;
        imageAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();

                createAndDrawPagerIndicators();
            }
        });

        viewPager.setAdapter(adapter);
    }

    /**
     * setAdapter must be called first; returns the URL for the index last selected or restored
     * from saved state.
     */
    public String getShownImageUrl() {
        return imageAdapter.getImageUrlByPosition(imageShown);
    }

    private void createAndDrawPagerIndicators() {

        pagerIndicatorLayout.removeAllViews();

        // No creation of indicators if there is only one image
        if (imageAdapter.getCount() < 2) {
            return;
        }

        // One indicator view is inflated per image; a count of 3 gives three children, with index
        // 0 selected below.
        for (int i = 0; i < imageAdapter.getCount(); i++) {

            inflate(getContext(), R.layout.dalbenex_slider_page_indicator_layout, pagerIndicatorLayout);
        }

        // Resetting to the first image keeps the selection inside the new child range, even when
        // the image count shrank.
        imageShown = INITIAL_POS;
        updatePagerIndicator();
    }

    private void updatePagerIndicator() {

        // Updates pager indicator to be selected on current image shown (if it exists)
        for (int i = 0; i < pagerIndicatorLayout.getChildCount(); i++) {

            // Only the child at imageShown is selected; with fewer than two images there are no
            // children, so nothing is selected.
            if (i == imageShown) {
                pagerIndicatorLayout.getChildAt(i).setSelected(true);
            } else {
                pagerIndicatorLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    public void setExitFullScreenListener(ExitFullScreenListener listener) {

        exitFullScreenListener = listener;
    }

    /**
     * Enables the view to go into either a full-screen style view or a normal nestable view
     *
     * @param isFullScreen Sets whether to enable full screen
     */
    public void toggleFullScreen(boolean isFullScreen) {

        LayoutParams rel_params = (LayoutParams) viewPager.getLayoutParams();
        LayoutParams pagerParams = (LayoutParams) pagerIndicatorLayout.getLayoutParams();
        int pagerMargin = getResources().getDimensionPixelSize(R.dimen.dalbenex_large_margin);

        // A zero margin from XML is replaced by dalbenex_large_margin when leaving full screen.
        // For example, a start margin of 0 becomes that dimension, while 12 stays 12. Start and
        // end are applied as left and right.
        int startProper = ((imageStartMargin == 0) ? pagerMargin : imageStartMargin);
        int endProper = ((imageEndMargin == 0) ? pagerMargin : imageEndMargin);
        int topProper = ((imageTopMargin == 0) ? pagerMargin : imageTopMargin);
        int bottomProper = ((imageBottomMargin == 0) ? pagerMargin : imageBottomMargin);

        // Full screen clears the pager margins and lifts the indicator row by the large margin;
        // leaving full screen restores the computed margins and drops the indicator margin to
        // zero.
        if (isFullScreen) {
            rel_params.setMargins(0, 0, 0, 0); // full screen
            rel_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pagerParams.bottomMargin = pagerMargin;
            closeButton.setVisibility(View.VISIBLE);
        } else {
            rel_params.setMargins(startProper, topProper, endProper, bottomProper); // reset to original
            pagerParams.bottomMargin = 0;
            closeButton.setVisibility(View.GONE);
        }

        // Setting the modified params back on each view requests a new layout, so the margin and
        // rule changes take effect.
        viewPager.setLayoutParams(rel_params);
        pagerIndicatorLayout.setLayoutParams(pagerParams);
    }

    /**
     * Resets zoom and sets scalable status on all images
     *
     * @param isScalable Sets whether it is scalable
     */
    public void resetZoomAndSetScalable(boolean isScalable) {
        allowZoom = isScalable;
        // Only pages the pager currently holds as children are reset, and each must be a
        // TouchImageView or the cast throws.
        for(int i = 0; i< viewPager.getChildCount(); i++) {
            TouchImageView touchImage = (TouchImageView) viewPager.getChildAt(i);
            touchImage.resetZoom();
            touchImage.setCanScale(isScalable);
        }
    }

    public DalbenexSquareViewPager getViewPager() {

        return viewPager;
    }

    /**
     * Interface for communicating exiting product fullscreen intent
     */
    public interface ExitFullScreenListener {
        void onExit();
    }

    /**
     * Class which manages the saving and restoring of view
     */
    private static class SavedState extends BaseSavedState {
        /**
         * The Parcel constructor reads the int and then the byte, in the same order writeToParcel
         * writes them, so both sides must change together.
         */
        private int position;
        private boolean allowZoom;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            position = in.readInt();
            allowZoom = in.readByte() != 0;
        }

        int getPosition() {
            return position;
        }

        void setPosition(int position) {
            this.position = position;
        }

        boolean allowZoom() {
            return allowZoom;
        }

        void setAllowZoom(boolean allowZoom) {
            this.allowZoom = allowZoom;
        }

        /**
         * The framework uses CREATOR to rebuild SavedState from a Parcel; the ClassLoader argument
         * goes unused.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        });

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
            dest.writeByte((byte) (allowZoom ? 1 : 0));
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The superclass state is wrapped so RelativeLayout's own state travels together with the
        // position and the zoom flag.
        final Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.setPosition(imageShown);
        ss.setAllowZoom(allowZoom);

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {

        // State of any other class goes straight to the superclass. Otherwise the wrapped super
        // state is passed on first, then the position and zoom flag are restored and the indicator
        // selection is redrawn.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());

        imageShown = savedState.getPosition();
        allowZoom = savedState.allowZoom();
        updatePagerIndicator();
    }
}

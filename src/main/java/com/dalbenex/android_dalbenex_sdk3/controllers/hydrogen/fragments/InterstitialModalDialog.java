/*
 * Shows an image fetched with Picasso from a URL given to the factory in a bottom sheet, and
 * forwards taps on the image to a listener the caller may set. The close button is made visible
 * only after the image loads. On success the sheet's peek height is taken from the image or from
 * half the screen and the sheet collapses to it; a load failure is logged and dismisses the
 * dialog. With a blank URL no load starts, so neither callback runs.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/**
 * Bottom sheet which shows an interstitial image loaded from the provided URL
 */
public class InterstitialModalDialog extends BottomSheetDialogFragment {

    private static final String IMAGE_URL = "image_url";
    private static final String TAG = "InterstitialModalDialog";
    /**
     * Read at click time, so a listener set after the view is created still takes effect; while it
     * is null, taps on the image do nothing.
     */
    private View.OnClickListener webViewClickListener;
    private String imageUrl;

    public static InterstitialModalDialog newInstance(String imageUrl) {
        InterstitialModalDialog fragment = new InterstitialModalDialog();
        Bundle arguments = new Bundle();
        arguments.putString(IMAGE_URL, imageUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dalbenex_interstitial_modal_dialog, container);

        final ImageView imageView = view.findViewById(R.id.interstitial_modal_image);
        final ImageButton closeButton = view.findViewById(R.id.close_button);

        if (getArguments() != null) {
            imageUrl = getArguments().getString(IMAGE_URL);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webViewClickListener != null) {
                    webViewClickListener.onClick(v);
                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (!StringUtils.isBlank(imageUrl)) {
            // The stored URL is passed through ImageUtils.getStaticImageUrl before loading.
            Picasso.get()
                    .load(ImageUtils.getStaticImageUrl(imageUrl))
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            closeButton.setVisibility(View.VISIBLE);
                            // The callback arrives asynchronously, so the dialog and the sheet
                            // view are checked for null before use.
                            if (getDialog() != null) {
                                FrameLayout bottomSheet = getDialog().findViewById(android.support.design.R.id.design_bottom_sheet);
                                if (bottomSheet != null) {
                                    Point outSize = ConfigUtils.getWindowDisplaySize(getContext());
                                    // For example, a display 1920 px high gives 960. A max height
                                    // of 800 uses the image view's current height, while an unset
                                    // max height (Integer.MAX_VALUE) or 1200 falls back to 960.
                                    int halfScreenHeight = outSize.y/2;
                                    // If the ImageView's max height fits in half the screen,
                                    // use the imageView height; else use half screen height.
                                    int peekHeight = imageView.getMaxHeight() <= halfScreenHeight
                                            ? imageView.getHeight()
                                            : halfScreenHeight;
                                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                                    bottomSheetBehavior.setPeekHeight(peekHeight);
                                    // In the collapsed state the sheet rests at the peek height
                                    // computed above.
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                }
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            FanLog.e(TAG, "Could not load the interstitial modal image - " + e.getMessage(), e);
                            // Dismissing on failure means no sheet stays open without an image or
                            // a visible close button.
                            dismiss();
                        }
                    });
        }
        return view;
    }

    public void setWebViewClickListener(View.OnClickListener webViewClickListener) {
        this.webViewClickListener = webViewClickListener;
    }
}

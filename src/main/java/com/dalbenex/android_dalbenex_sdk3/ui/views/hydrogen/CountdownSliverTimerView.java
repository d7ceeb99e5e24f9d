/*
 * Lays out a promotional banner: an image, a prefix label and a card holding a countdown
 * chronometer, with alternate text views for a plain message or an ended countdown. Construction
 * inflates the layout and caches every child. Callers then style the banner through the color and
 * text setters and reach the chronometer itself through getCountdownTimerView to start it.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

public class CountdownSliverTimerView extends ConstraintLayout {

    private static final String TAG = "Countdown sliver view";

    private DalbenexCountdownView countdownTimerView;
    private CardView countdownContainer;
    private ImageView imageView;
    private TextView prefix;
    private TextView sliverMessage;
    private TextView countdownOver;
    private LinearLayout borderView;

    public CountdownSliverTimerView(Context context) {
        super(context);
        init();
    }

    public CountdownSliverTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountdownSliverTimerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_countdown_sliver_timer_view, this);
        countdownTimerView = findViewById(R.id.countdown_timer);
        countdownContainer = findViewById(R.id.countdown_timer_container);
        imageView = findViewById(R.id.coupon_image);
        prefix = findViewById(R.id.prefix);
        countdownOver = findViewById(R.id.countdown_over);
        borderView = findViewById(R.id.countdown_border);
        sliverMessage = findViewById(R.id.sliver_message);
    }

    /**
     * Returned as-is so callers can configure and start it, for example with startTimerIfDataSays.
     */
    public DalbenexCountdownView getCountdownTimerView() {
        return countdownTimerView;
    }

    /**
     * Hides the whole countdown card, not just the timer, so the message takes over the countdown
     * area.
     */
    public void showMessage(CharSequence message) {
        ViewUtils.showOrHideViews(false, countdownContainer);
        ViewUtils.showOrHideViews(true, sliverMessage);
        sliverMessage.setText(message);
    }

    /**
     * Only the chronometer is hidden here; the card and prefix keep their visibility while the
     * ended label is shown.
     */
    public void showCountdownOver() {
        countdownOver.setVisibility(VISIBLE);
        countdownTimerView.setVisibility(GONE);
    }

    public void setPrefix(CharSequence text) {
        prefix.setText(text);
    }

    /**
     * Tints the border layout's background drawable, so that view needs a background in the
     * layout, because getBackground() returns null otherwise.
     */
    public void setBorderColor(@ColorInt int color) {
        borderView.getBackground().setTint(color);
    }

    /**
     * One color covers all four text views, whichever of them is currently showing.
     */
    public void setTextColor(@ColorInt int color) {
        countdownTimerView.setTextColor(color);
        prefix.setTextColor(color);
        sliverMessage.setTextColor(color);
        countdownOver.setTextColor(color);
    }

    public void loadImageIntoImageView(String url) {
        ImageUtils.loadImageInto(url, null, null, imageView);
    }

    public void setCountdownContainerBackgroundColor(@ColorInt int color) {
        countdownContainer.setCardBackgroundColor(color);
    }
}

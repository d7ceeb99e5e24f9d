/*
 * Three-step checkout progress bar for payment, shipping and review order. setState marks later
 * steps as reached: it swaps icon backgrounds to the enabled drawable, puts check marks on
 * finished steps and darkens labels. setStateBack greys out the steps after the one returned to. A
 * state with no case in a switch changes nothing, and a null state throws NullPointerException
 * from the String switch.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringDef;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ProgressIndicatorView extends LinearLayout {

    private static final String TAG = "ProgressIndicatorView";
    /**
     * Public, so callers can reach the step icons directly as well as through setState.
     */
    public DalbenexStyledTextView paymentIcon;
    public DalbenexStyledTextView shippingIcon;
    public DalbenexStyledTextView reviewOrderIcon;
    private DalbenexStyledTextView shippingText;
    private DalbenexStyledTextView reviewOrderState;

    public ProgressIndicatorView(Context context) {
        super(context);

        init();
    }

    public ProgressIndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ProgressIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_progress_indicator_layout, this);

        paymentIcon = (DalbenexStyledTextView) findViewById(R.id.payment_icon);
        shippingIcon = (DalbenexStyledTextView) findViewById(R.id.shipping_icon);
        reviewOrderIcon = (DalbenexStyledTextView) findViewById(R.id.review_order_icon);
        shippingText = (DalbenexStyledTextView) findViewById(R.id.shipping_text);
        reviewOrderState = (DalbenexStyledTextView) findViewById(R.id.review_order_text);
    }

    public void setState(@CheckoutState String state) {
        // STATE_PAYMENT has no case here, so asking for it leaves the view unchanged.
        switch (state) {
            case CheckoutState.STATE_SHIPPING:
                paymentIcon.setText(R.string.dalbenex_check_mark);
                paymentIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dalbenex_progress_indicator_enabled));
                shippingIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dalbenex_progress_indicator_enabled));
                shippingText.setTextColor(ContextCompat.getColor(getContext(), R.color.dalbenex_black));

                break;

            // The payment icon's background is set only in the shipping case, so its enabled look
            // here depends on an earlier shipping call. Skipping straight to review changes only
            // the payment icon's text.
            case CheckoutState.STATE_REVIEW_ORDER:
                shippingIcon.setText(R.string.dalbenex_check_mark);
                shippingIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dalbenex_progress_indicator_enabled));

                paymentIcon.setText(R.string.dalbenex_check_mark);

                shippingText.setTextColor(ContextCompat.getColor(getContext(), R.color.dalbenex_black));

                reviewOrderIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dalbenex_progress_indicator_enabled));

                reviewOrderState.setTextColor(ContextCompat.getColor(getContext(), R.color.dalbenex_black));

                break;
        }
    }

    public void setStateBack(@CheckoutState String state) {
        // Check marks set by setState are not removed here; only backgrounds and label colors go
        // back to disabled.
        switch (state) {
            // Back to payment: the shipping and review steps both return to disabled, while the
            // payment icon keeps its look.
            case CheckoutState.STATE_PAYMENT:
                shippingIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dalbenex_progress_indicator_disabled));
                shippingText.setTextColor(ContextCompat.getColor(getContext(), R.color.dalbenex_disable));

                reviewOrderIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dalbenex_progress_indicator_disabled));

                reviewOrderState.setTextColor(ContextCompat.getColor(getContext(), R.color.dalbenex_disable));

                break;

            // Back to shipping: only review order is disabled. STATE_REVIEW_ORDER has no case in
            // this switch.
            case CheckoutState.STATE_SHIPPING:
                reviewOrderIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.dalbenex_progress_indicator_disabled));

                reviewOrderState.setTextColor(ContextCompat.getColor(getContext(), R.color.dalbenex_disable));

                break;
        }
    }

    /**
     * Source retention means lint checks at build time that callers pass these constants; at run
     * time any String is accepted.
     */
    @StringDef({CheckoutState.STATE_PAYMENT, CheckoutState.STATE_SHIPPING, CheckoutState.STATE_REVIEW_ORDER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CheckoutState {
        String STATE_PAYMENT = "Payment";
        String STATE_SHIPPING = "Shipping";
        String STATE_REVIEW_ORDER = "Review Order";
    }
}

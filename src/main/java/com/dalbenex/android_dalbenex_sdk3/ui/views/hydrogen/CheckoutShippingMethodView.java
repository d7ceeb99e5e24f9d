/*
 * Displays one shipping method as a row with a description, a rate and an optional upsell line. It
 * also shows either a title with an arrow or a radio button. setupViews picks which of those
 * controls are visible, and setupShippingMethodData fills the text and sets the check state. The
 * check logic reads the radio button's visibility, so setupViews must run first, as the review
 * view does. Radio taps are forwarded as clicks on the whole row.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayShippingMethod;

public class CheckoutShippingMethodView extends ConstraintLayout {

    private ImageView arrow;
    private DalbenexStyledTextView shippingMethodDescription, shippingMethodRate,
            shippingUpsellMessage, title;
    private RadioButton radioButton;

    public CheckoutShippingMethodView(Context context) {
        super(context);
        init();
    }

    public CheckoutShippingMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckoutShippingMethodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_shipping_method_view, this);

        shippingMethodDescription = findViewById(R.id.shipping_method_description);
        shippingMethodRate = findViewById(R.id.shipping_method_rate);
        shippingUpsellMessage = findViewById(R.id.shipping_upsell_message);
        title = findViewById(R.id.shipping_method_selection_title);
        arrow = findViewById(R.id.arrow);
        radioButton = findViewById(R.id.radio_button);

        // Forwarding to performClick lets one listener on this view handle taps on both the row
        // and the radio button.
        radioButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckoutShippingMethodView.this.performClick();
            }
        });
    }

    /**
     * For example, radio true hides the title and arrow and shows the radio. With radio false, the
     * title shows, and the arrow shows only when hideArrow is false.
     */
    public void setupViews(boolean shouldShowRadioButton, boolean hideArrow) {
        ViewUtils.showOrHideViews(!shouldShowRadioButton, title);
        ViewUtils.showOrHideViews(!shouldShowRadioButton && !hideArrow, arrow);
        ViewUtils.showOrHideViews(shouldShowRadioButton, radioButton);

        // Anchoring the description's bottom to the radio button aligns it with the button. This
        // branch is the only place the params are changed, so a later call with false leaves them
        // as set.
        if (shouldShowRadioButton) {
            ConstraintLayout.LayoutParams params =
                    (ConstraintLayout.LayoutParams) shippingMethodDescription.getLayoutParams();
            params.bottomToBottom = R.id.radio_button;
            shippingMethodDescription.setLayoutParams(params);
        }
    }

    public void setupShippingMethodData(DisplayShippingMethod displayShippingMethod) {
        shippingMethodDescription.setText(displayShippingMethod.getDescription());
        shippingMethodRate.setText(displayShippingMethod.getRate());

        // The radio button is checked for the selected method and unchecked for any other
        // method, so a reused row does not keep an earlier check.
        if (displayShippingMethod.isSelectedMethod() && radioButton.getVisibility() == View.VISIBLE) {
            radioButton.setChecked(true);
        } else if (!displayShippingMethod.isSelectedMethod()) {
            // This branch runs only for a method that is not selected. A selected method whose
            // radio button is hidden skips both branches and keeps its previous checked state.
            radioButton.setChecked(false);
        }

        // The upsell text is written only when it is non-empty, so a hidden upsell row may still
        // hold text from an earlier method.
        boolean shouldShowUpsell = !StringUtils.isEmpty(displayShippingMethod.getUpsell());
        ViewUtils.showOrHideViews(shouldShowUpsell, shippingUpsellMessage);
        if (shouldShowUpsell) {
            shippingUpsellMessage.setText(displayShippingMethod.getUpsell());
        }
    }
}

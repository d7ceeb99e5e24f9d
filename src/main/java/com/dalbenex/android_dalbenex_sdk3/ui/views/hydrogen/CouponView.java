/*
 * Shows a checkout coupon area that switches between an entry state and an applied state. The
 * entry state has a code field and an apply button; the applied state has a message and a remove
 * button; both can add an extra message, an info icon and a help icon. setCouponData is the main
 * entry point: it reads a CouponData snapshot and drives the visibility helpers and field text
 * from it. Clicks are passed out to caller-supplied listeners. The one piece of internal state,
 * whether apply is enabled, is kept in step with the field by a text watcher installed during
 * init.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutActivity;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CouponData;

public class CouponView extends ConstraintLayout {

    private static final String TAG = "Checkout Coupon View";

    private ClearableTextInputEditText couponField;
    private DalbenexButton applyCouponButton;
    private DalbenexStyledTextView message;
    private ImageView helpIcon;
    private DalbenexButton removeButton;
    private DalbenexStyledTextView junoMessage;
    private ImageView junoMessageInfoIcon;

    public CouponView(Context context) {
        super(context);
        init();
    }

    public CouponView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CouponView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The watcher is attached last, after couponField has been looked up.
     */
    private void init() {
        inflate(getContext(), R.layout.dalbenex_checkout_coupon_layout, this);
        couponField = findViewById(R.id.coupon_code_edit_text);
        applyCouponButton = findViewById(R.id.apply_coupon_button);
        message = findViewById(R.id.coupon_message);
        helpIcon = findViewById(R.id.help_icon);
        removeButton = findViewById(R.id.remove_coupon_button);
        junoMessage = findViewById(R.id.juno_message);
        junoMessageInfoIcon = findViewById(R.id.juno_message_info);
        couponFieldTextWatcher();
    }

    /**
     * The field text is read when the button is tapped, not when the listener is set, so the
     * callback gets the current entry along with the clicked view.
     */
    public void setApplyCouponButtonClickListener(final CheckoutActivity.CouponClickListener couponButtonClickListener) {
        applyCouponButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                couponButtonClickListener
                        .onClick(couponField.getText().toString(), v);
            }
        });
    }

    public void setHelpIconOnClickListener(OnClickListener onClickListener) {
        helpIcon.setOnClickListener(onClickListener);
    }

    public void setJunoMessageInfoClickListener(OnClickListener onClickListener) {
        junoMessageInfoIcon.setOnClickListener(onClickListener);
    }

    public void setCouponMessage(CharSequence messageCopy) {
        message.setText(messageCopy);
    }

    /**
     * Order matters here. showMessage runs after showCouponEntry and sets every view that
     * showCouponEntry touches, so whether the coupon message is blank decides the final
     * visibility. The applied code decides only whether the field is cleared or this view is made
     * visible. The suggested coupon is written after clearCouponField, so the clear does not wipe
     * it. Example: with no applied code, no message and a suggestion, the field is shown holding
     * the suggestion, and the watcher enables apply.
     */
    public void setCouponData(CouponData couponData) {
        String appliedCouponCode = couponData.getAppliedCouponCode();
        String message = couponData.getCouponMessage();
        String tooltip = couponData.getSmartExclusionTooltipMessage();
        String suggestedCoupon = couponData.getAutoPopulateCoupon();
        String junoMessage = couponData.getJunoMessage();
        String otherJunoMessages = couponData.getOtherJunoMessages();

        if (StringUtils.isBlank(appliedCouponCode)) {
            showCouponEntry(true);
            clearCouponField();
        } else {
            showCouponEntry(false);
            this.setVisibility(VISIBLE);
        }

        if(StringUtils.isBlank(message)) {
            showMessage(false, junoMessage, tooltip, otherJunoMessages);
        } else {
            setCouponMessage(message);
            showMessage(true, junoMessage, tooltip, otherJunoMessages);
        }

        if(!StringUtils.isBlank(suggestedCoupon)) {
            couponField.setText(suggestedCoupon);
        }

        // When the extra message is blank its old text is kept, but showMessage has already hidden
        // that view.
        if(!StringUtils.isBlank(junoMessage)) {
            this.junoMessage.setText(junoMessage);
        }
    }

    /**
     * Inside this method, message is the field while junoMessage is the parameter, which shadows
     * the field of the same name. The extra message, its info icon and the help icon each show
     * only when their own string has content, regardless of show.
     */
    public void showMessage(boolean show, @Nullable String junoMessage, @Nullable String tooltipMessage, @Nullable String otherJunoMessages) {
        ViewUtils.showOrHideViews(show, message, removeButton);
        ViewUtils.showOrHideViews(!show, couponField, applyCouponButton);
        showJunoMessage(!StringUtils.isBlank(junoMessage));
        showJunoMessageIcon(!StringUtils.isEmpty(otherJunoMessages));
        showHelpIcon(!StringUtils.isBlank(tooltipMessage));
    }

    public void showCouponEntry(boolean show) {
        ViewUtils.showOrHideViews(show, couponField, applyCouponButton);
        ViewUtils.showOrHideViews(!show, message, removeButton, junoMessage, helpIcon);
    }

    public void setRemoveCouponOnClickListener(final OnClickListener onClickListener) {
        removeButton.setOnClickListener(onClickListener);
    }

    public void showJunoMessage(boolean show) {
        ViewUtils.showOrHideViews(show, junoMessage);
    }

    public void showHelpIcon(boolean show) {
        ViewUtils.showOrHideViews(show, helpIcon);
    }

    public void showJunoMessageIcon(boolean show) {
        ViewUtils.showOrHideViews(show, junoMessageInfoIcon);
    }

    /**
     * setText(null) leaves the field empty and fires the text watcher, so the apply button ends up
     * disabled.
     */
    public void clearCouponField() {
        couponField.setText(null);
        couponField.clearFocus();
    }

    private void couponFieldTextWatcher(){
        couponField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // intentionally empty
            }

            // Runs for typed and programmatic changes alike, so setText calls from setCouponData
            // also update the button.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() > 0) {
                    applyCouponButton.setEnabled(true);
                } else {
                    applyCouponButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // intentionally empty
            }
        });
    }
}

/*
 * Shows the checkout review screen, which inflates one layout and keeps references to its payment,
 * address, shipping-method, coupon, gift-card, CVV, item-list and totals child views. The host
 * pushes data and click listeners in through the public setters and reads typed gift card and CVV
 * text back through the getters. Amounts arrive as floats and are widened to BigDecimal. They are
 * then formatted by one shared CurrencyUtils and written into CheckoutSubtotalItemView rows.
 * toggleNoCheckoutInformationView switches between a reduced prompt state, which is filled from
 * the cart manager, and the full review, and it shows or hides most sections together.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.OrderReviewItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutActivity;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CartItem;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressType;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.FusedCartManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CouponData;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayShippingMethod;

import java.math.BigDecimal;
import java.util.List;

public class CheckoutReviewOrderView extends LinearLayout {

    private CheckoutSelectionItem payment, billingAddress, shippingAddress;
    private CheckoutShippingMethodView shippingMethodSelection;
    /**
     * Each totals line is a CheckoutSubtotalItemView, and the float setters below write only its
     * value text. The sales tax setter also replaces the label.
     */
    private CheckoutSubtotalItemView itemTotal, subTotal, salesTax, shippingTotal, orderTotal;
    private DalbenexButton finishOrderButton;
    private OrderReviewItemAdapter orderReviewItemAdapter;
    private RecyclerView orderItems;
    private CurrencyUtils currencyUtils;
    private CouponView couponView;
    /**
     * The dividers are toggled only in toggleNoCheckoutInformationView, in the same call as the
     * sections they separate, so they appear and disappear with those sections.
     */
    private View couponDivider, giftCardDivider, totalsDivider, billingDivider, subTotalDivider, orderTotalDivider;
    /**
     * These fields hold user-typed text, and their getters return it as typed, with no trimming or
     * checks in this class.
     */
    private ClearableTextInputEditText giftCardNumberView, giftCardPinView, cvvField;
    private RelativeLayout giftCardField;
    private LinearLayout applyGiftCard;
    private Button applyGiftCardButton;
    private CheckoutSubtotalItemView fanCashApplied, giftCardSavings;
    private TextInputLayout cvvContainer;

    public CheckoutReviewOrderView(Context context) {
        super(context);
        init();
    }

    public CheckoutReviewOrderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckoutReviewOrderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Every constructor calls this, so each child reference is looked up before any setter can
     * run. Each id must exist in the inflated layout, or findViewById returns null and the first
     * setter touching that view throws.
     */
    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_review_order_view, this);
        setOrientation(VERTICAL);

        payment = findViewById(R.id.payment_review);

        billingAddress = findViewById(R.id.billing_address);
        shippingAddress = findViewById(R.id.shipping_address);

        shippingMethodSelection = findViewById(R.id.shipping_method_selection);

        giftCardField = findViewById(R.id.gift_card_field);
        applyGiftCard = findViewById(R.id.apply_gift_card);

        itemTotal = findViewById(R.id.merchandise_total_amount);
        subTotal = findViewById(R.id.subtotal);
        salesTax = findViewById(R.id.sales_tax);
        shippingTotal = findViewById(R.id.shipping);
        orderTotal = findViewById(R.id.order_total);
        finishOrderButton = findViewById(R.id.finish_order_button);

        orderItems = findViewById(R.id.order_items);

        couponView = findViewById(R.id.coupon_view);

        giftCardNumberView = findViewById(R.id.gift_card_number_edit_text);
        giftCardPinView = findViewById(R.id.gift_card_pin_edit_text);
        applyGiftCardButton = findViewById(R.id.apply_gift_card_button);

        cvvContainer = findViewById(R.id.cvv_container);
        cvvField = findViewById(R.id.cvv_field);

        fanCashApplied = findViewById(R.id.fan_cash_applied);
        giftCardSavings = findViewById(R.id.gift_card_savings);

        billingDivider = findViewById(R.id.billing_divider);
        couponDivider = findViewById(R.id.coupon_divider);
        giftCardDivider = findViewById(R.id.gift_card_divider);
        totalsDivider = findViewById(R.id.totals_divider);
        subTotalDivider = findViewById(R.id.sub_total_divider);
        orderTotalDivider = findViewById(R.id.order_total_divider);

        // A single adapter is created here and kept for the view's lifetime. Both
        // setMapiOrderItems and setCartItems feed it.
        orderReviewItemAdapter = new OrderReviewItemAdapter();

        orderItems.setAdapter(orderReviewItemAdapter);
        orderItems.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // With nested scrolling off, the list does not run its own nested scroll but passes
        // scrolling to an enclosing scroll container.
        orderItems.setNestedScrollingEnabled(false);

        // One formatter instance serves every amount setter below.
        currencyUtils = new CurrencyUtils();

        applyGiftCard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 // The toggle reacts only to GONE and VISIBLE, so a field left INVISIBLE is not
                 // changed by a tap. On expand, the PIN box shows only if a PIN is already typed,
                 // which keeps an empty PIN box hidden.
                 if (giftCardField.getVisibility() == View.GONE) {
                     giftCardField.setVisibility(VISIBLE);
                     setGiftCardPinVisibility(!StringUtils.isBlank(getGiftCardPin()));
                 } else if (giftCardField.getVisibility() == View.VISIBLE) {
                     giftCardField.setVisibility(GONE);
                 }
            }
        });
    }

    /**
     * When shouldShow is false, the payment and shipping-address rows get prompt strings and the
     * item list is refilled from the cart manager's current items before the sections are hidden.
     * When it is true, contents are left as they are and the sections are only shown.
     */
    public void toggleNoCheckoutInformationView(boolean shouldShow) {
        if (!shouldShow) {
            payment.setContent(getContext().getString(R.string.dalbenex_select_payment_method));
            shippingAddress.setContent(getContext().getString(R.string.dalbenex_select_shipping_method));
            setCartItems(FusedCartManager.getInstance().getItemsInCart());
        }

        // The payment row, shipping address row and item list are not in this list, so they stay
        // visible in both states. The CVV field is hidden, but its container is handled separately
        // by showCvvContainer.
        ViewUtils.showOrHideViews(shouldShow,
                // Payment
                cvvField,

                // Billing address
                billingAddress,
                billingDivider,

                // Shipping method
                shippingMethodSelection,

                // Coupon
                couponDivider,
                couponView,

                // Gift card
                giftCardDivider,
                applyGiftCard,

                // Totals
                totalsDivider,
                itemTotal,
                fanCashApplied,
                giftCardSavings,
                subTotalDivider,
                subTotal,
                salesTax,
                shippingTotal,
                orderTotalDivider,
                orderTotal,

                finishOrderButton

        );
    }

    /**
     * Only the CVV field is toggled here. Other payment-dependent sections are left alone.
     */
    public void toggleNoPaymentView(boolean shouldShow) {
        if (!shouldShow) {
            payment.setContent(getContext().getString(R.string.dalbenex_select_payment_method));
        }

        ViewUtils.showOrHideViews(shouldShow, cvvField);
    }

    /**
     * A value that is neither SHIPPING nor BILLING changes nothing.
     */
    public void hideAddressActionButton(int subSection){
        if (subSection == AddressType.SHIPPING){
            shippingAddress.setActionButtonVisibility(false);
        }else if (subSection == AddressType.BILLING){
            billingAddress.setActionButtonVisibility(false);
        }
    }


    public void setPayment(String cardName) {
        payment.setContent(cardName);
    }

    public void setPaymentImage(Drawable image) { payment.setPaymentArt(image); }

    public void setPaymentImage(String image) { payment.setPaymentArt(image); }

    public void setPaymentImageVisibility(boolean showImage) { payment.setShowArt(showImage); }

    public void setPaymentTextVisibility(boolean showText) { payment.setShowPaymentText(showText); }

    public void setPaymentTapability(boolean tapable) { payment.setClickable(tapable); }

    /**
     * A blank art path skips the image load, so any art already shown stays. A non-blank path also
     * makes the art view visible through loadCardArtIntoImage.
     */
    public void setPayment(String cardName, @Nullable String cardArtPath) {
        payment.setContent(cardName);
        if(!StringUtils.isBlank(cardArtPath)) {
            payment.loadCardArtIntoImage(cardArtPath);
        }
    }

    /**
     * Addresses for types other than BILLING or SHIPPING are dropped without effect.
     */
    public void setAddress(String address, int subSection) {
        if(subSection == AddressType.BILLING) {
            billingAddress.setContent(address);
        } else if(subSection == AddressType.SHIPPING) {
            shippingAddress.setContent(address);
        }
    }

    /**
     * BigDecimal.valueOf receives the float widened to double, so 19.99f arrives as
     * 19.989999771118164. The digits shown depend on how CurrencyUtils rounds.
     */
    public void setItemTotal(float total) {
        itemTotal.setSubtotalValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(BigDecimal.valueOf(total)));
    }

    public void setSubTotal(float total) {
        subTotal.setSubtotalValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(BigDecimal.valueOf(total)));
    }

    public void setSalesTax(String salesTaxTitle, float total) {
        salesTax.setSubtotalTitle(salesTaxTitle);
        salesTax.setSubtotalValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(BigDecimal.valueOf(total)));
    }

    public void setShippingTotal(float total) {
        shippingTotal.setSubtotalValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(BigDecimal.valueOf(total)));
    }

    public void setOrderTotal(float total) {
        orderTotal.setSubtotalValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(BigDecimal.valueOf(total)));
    }

    public void setFanCashAppliedValue(float fanCash){
        // The amount is negated so the row reads as a deduction, for example 5.0 becomes -5.0
        // before formatting.
        fanCashApplied.setSubtotalValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(BigDecimal.valueOf(-fanCash)));
    }

    public void setGiftCardSavings(float savings){
        // It is negated like fan cash, so savings of 10.0 are formatted from -10.0.
        giftCardSavings.setSubtotalValue(currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(BigDecimal.valueOf(-savings)));
    }

    /**
     * Setting the savings value does not change visibility, so callers must also call this to show
     * or hide the row.
     */
    public void setGiftCardSavingsVisibility(boolean savings){
        ViewUtils.showOrHideViews(savings, giftCardSavings);
    }

    public void setFanCashVisibility(boolean fanCash){
        ViewUtils.showOrHideViews(fanCash, fanCashApplied);
    }

    public void setPaymentListener(OnClickListener listener) {
        payment.setOnClickListener(listener);
    }

    public void setShippingListener(OnClickListener listener) {
        shippingAddress.setOnClickListener(listener);
    }

    public void setBillingListener(OnClickListener listener) {
        billingAddress.setOnClickListener(listener);
    }

    public String getGiftCardNumber(){
        // It returns an empty string when nothing is typed, and callers must check for that
        // themselves.
        return giftCardNumberView.getText().toString();
    }

    public String getGiftCardPin(){
        return giftCardPinView.getText().toString();
    }

    public void setGiftCardPinVisibility(boolean visible){
        ViewUtils.showOrHideViews(visible, giftCardPinView);
    }

    /**
     * It empties both inputs, then hides the PIN box and collapses the whole gift card entry area.
     */
    public void clearGiftCardFields(){
        giftCardNumberView.setText("");
        giftCardPinView.setText("");
        ViewUtils.showOrHideViews(false, giftCardPinView, giftCardField);
    }

    public void setApplyGiftCardClickListener(OnClickListener listener) {
        applyGiftCardButton.setOnClickListener(listener);
    }


    /**
     * Server order items and local cart items go to the same adapter, and which list it displays
     * is decided inside the adapter.
     */
    public void setMapiOrderItems(List<MapiOrderItem> orderItemList) {
        orderReviewItemAdapter.setOrderItems(orderItemList);
    }

    public void setCartItems(List<CartItem> cartItemList){
        orderReviewItemAdapter.setCartItems(cartItemList);
    }

    public void setShippingMethodSelectedListener(OnClickListener listener) {
        shippingMethodSelection.setOnClickListener(listener);
    }

    public void setFinishOrderButtonListener(View.OnClickListener listener) {
        finishOrderButton.setOnClickListener(listener);
    }



        /**
         * A null method returns with the row unchanged. The flag disables row clicks and is passed
         * as hideArrow while the radio button is always off, so with the flag true the title
         * shows, the arrow hides and taps do nothing.
         */
        public void setShippingMethodSelected(DisplayShippingMethod method, boolean shouldShowCheckBox) {
        if(method == null){
            return;
        }
        shippingMethodSelection.setClickable(!shouldShowCheckBox);
        shippingMethodSelection.setupViews(false, shouldShowCheckBox);
        shippingMethodSelection.setupShippingMethodData(method);
    }

    /**
     * Coupon apply, help and remove actions are all forwarded to the embedded coupon view, and
     * this class keeps no coupon state.
     */
    public void setCouponClick(CheckoutActivity.CouponClickListener listener) {
        couponView.setApplyCouponButtonClickListener(listener);
    }

    public void setCouponHelpOnClickListener(View.OnClickListener listener) {
        couponView.setHelpIconOnClickListener(listener);
    }

    public void setRemoveCouponClickListener(View.OnClickListener listener) {
        couponView.setRemoveCouponOnClickListener(listener);
    }

    // Coupons
    public void setupCouponData(CouponData couponData) {
        couponView.setCouponData(couponData);
    }

    public String getCvvFieldData() {
        return cvvField.getText().toString();
    }

    /**
     * This shows or hides the whole CVV container, while toggleNoPaymentView toggles only the
     * inner field.
     */
    public void showCvvContainer(boolean shouldShow) {
        ViewUtils.showOrHideViews(shouldShow, cvvContainer);
    }
}

/*
 * Payment step of checkout, combining a card information view, an address view and a continue
 * button from one layout. It implements CheckoutActivity.AddressViewInterface, so the checkout
 * activity can drive it like the other address steps. Almost every method forwards to one child,
 * chosen by the kind of field. Each constructor calls init first, because every forwarding method
 * uses the cached children.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutActivity;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressField;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardField;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCreditCard;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;

import java.util.List;

public class PaymentView extends LinearLayout implements CheckoutActivity.AddressViewInterface {
    private DalbenexButton continueButton;
    private CardInformationView cardInformationView;
    private AddressView addressView;

    public PaymentView(@NonNull Context context) {
        super(context);

        init();
    }

    public PaymentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public PaymentView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_payment_view, this);

        setOrientation(VERTICAL);

        cardInformationView = (CardInformationView) findViewById(R.id.payment);
        addressView = (AddressView) findViewById(R.id.address);
        continueButton = (DalbenexButton) findViewById(R.id.continue_checkout);

        // The payment address form shows its email and phone fields and hides the default billing
        // or shipping option. ShippingView hides the phone field instead.
        addressView.setEmailShown(true);
        addressView.setPhoneFieldShown(true);
        addressView.setDefaultBillingShippingShown(false);
    }

    @Override
    public void updateStateSpinner(List<State> states) {
        addressView.updateStateSpinner(states);
    }

    /**
     * Only the listener is set here; whether the button reacts is controlled separately by
     * setContinueButtonState.
     */
    public void setContinueButton(View.OnClickListener listener) {
        continueButton.setOnClickListener(listener);
    }

    @Override
    public void setContinueButtonState(boolean enabled) {
        continueButton.setEnabled(enabled);
    }

    @Override
    public void setState(String state) {
        addressView.setState(state);
    }

    /**
     * Card fields go to cardInformationView and address fields go to addressView. Callers pick the
     * setter that matches the enum type of the field.
     */
    public void setCardFocusListener(CreditCardField cardField, View.OnFocusChangeListener onFocusChangeListener) {
        cardInformationView.setCardFocusListener(cardField, onFocusChangeListener);
    }

    public void setCardTextWatcher(CreditCardField cardField, TextWatcher textWatcher) {
        cardInformationView.setTextWatcher(cardField, textWatcher);
    }

    public void setAddressTextWatcher(AddressField addressField, TextWatcher textWatcher) {
        addressView.setTextWatcher(addressField, textWatcher);
    }

    public void setAddressFocusListener(AddressField addressField, View.OnFocusChangeListener onFocusChangeListener) {
        addressView.setFocusListener(addressField, onFocusChangeListener);
    }

    public void setValidCardField(CreditCardField cardField) {
        cardInformationView.setValid(cardField);
    }

    public void setInvalidCardField(CreditCardField cardField) {
        cardInformationView.setInvalid(cardField);
    }

    /**
     * Only address validity is part of the shared interface; card validity goes through
     * setValidCardField and setInvalidCardField instead.
     */
    @Override
    public void setValidAddressField(AddressField addressField) {
        addressView.setValid(addressField);
    }

    @Override
    public void setInvalidAddressField(AddressField addressField) {
        addressView.setInvalid(addressField);
    }

    public void setItemSelectedListener(AddressField addressField, AdapterView.OnItemSelectedListener listener) {
        addressView.setItemSelectedListener(addressField, listener);
    }

    /**
     * The same address is passed to both children, and each shows it in its own view.
     */
    public void displayAddress(Address address){
        addressView.displayAddress(address);
        cardInformationView.displayAddress(address);
    }

    public void displayCardInformation(MapiCreditCard creditCard) {
        cardInformationView.displayCard(creditCard);
    }

    /**
     * Gives the activity direct access to the address form for anything the forwarding methods do
     * not cover.
     */
    @Override
    public AddressView getAddressView() {
        return addressView;
    }
}

/*
 * Shipping step of checkout: a contact information view and an address view above a review order
 * button, with a switch for using the billing address as shipping. Field-level calls are routed by
 * AddressField to the child that owns the field, while validity updates go to both children. The
 * switch's focus marks user input, which doesUserToggleUseBillingAddressAsShipping reads when the
 * change listener fires.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.CheckoutActivity;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressField;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;

import java.util.List;

public class ShippingView extends LinearLayout implements CheckoutActivity.AddressViewInterface {

    private static final String TAG = "ShippingView";
    private DalbenexButton reviewOrderButton;
    private Switch billingAddressSwitch;
    private AddressView addressView;
    private ContactInformationView contactInformationView;

    public ShippingView(@NonNull Context context) {
        super(context);

        init();
    }

    public ShippingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ShippingView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init() {
        inflate(getContext(), R.layout.dalbenex_layout_shipping_view, this);

        setOrientation(VERTICAL);

        contactInformationView = (ContactInformationView) findViewById(R.id.contact_information);
        addressView = (AddressView) findViewById(R.id.address);
        reviewOrderButton = (DalbenexButton) findViewById(R.id.review_order_button);
        billingAddressSwitch = (Switch) findViewById(R.id.use_billing_switch);

        // The contact view collects the phone number on this step, so the address form hides its
        // own phone field.
        addressView.setPhoneFieldShown(false);
        addressView.setDefaultBillingShippingShown(false);

        // Give the switch focus on touch so user toggles can be told apart via hasFocus()
        billingAddressSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                billingAddressSwitch.requestFocus();

                // Returning false leaves the touch unconsumed, so the switch still toggles as
                // usual.
                return false;
            }
        });
    }

    @Override
    public AddressView getAddressView(){
        return addressView;
    }

    public void setUseBillingAddressAsShippingSwitchListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        billingAddressSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * True while the switch holds focus, which it gains on touch and keeps until another view
     * takes focus. setBillingAddressSwitchState never requests focus, so its changes read false
     * unless focus remains from an earlier touch.
     */
    public boolean doesUserToggleUseBillingAddressAsShipping() {
        return billingAddressSwitch.hasFocus();
    }

    /**
     * setChecked fires the change listener, if one is set, only when the value actually changes.
     */
    public void setBillingAddressSwitchState(boolean isChecked) {
        billingAddressSwitch.setChecked(isChecked);
    }

    /**
     * Both children receive the same address, and each shows it in its own view.
     */
    public void displayAddress(Address address){
        addressView.displayAddress(address);
        contactInformationView.displayAddress(address);
    }

    @Override
    public void updateStateSpinner(List<State> states) {
        addressView.updateStateSpinner(states);
    }

    @Override
    public void setState(String state) {
        addressView.setState(state);
    }

    public void setTextWatcher(AddressField addressField, TextWatcher textWatcher) {
        // Street lines, postal code, city and email go to the address form; first name, last name
        // and phone go to the contact view. Any other AddressField value gets no watcher, and a
        // null field throws NullPointerException from the enum switch.
        switch (addressField) {
            case ADDRESS1:
            case ADDRESS2:
            case POSTAL_CODE:
            case CITY:
            case EMAIL:
                addressView.setTextWatcher(addressField, textWatcher);

                break;
            case FIRST_NAME:
            case LAST_NAME:
            case PHONE_NUMBER:
                contactInformationView.setTextWatcher(addressField, textWatcher);

                break;
        }
    }

    public void setAddressFocusListener(AddressField addressField, View.OnFocusChangeListener onFocusChangeListener) {
        // Routing matches setTextWatcher, so a field's watcher and its focus listener land on the
        // same child.
        switch (addressField) {
            case ADDRESS1:
            case ADDRESS2:
            case POSTAL_CODE:
            case CITY:
            case EMAIL:
                addressView.setFocusListener(addressField, onFocusChangeListener);

                break;
            case FIRST_NAME:
            case LAST_NAME:
            case PHONE_NUMBER:
                contactInformationView.setFocusListener(addressField, onFocusChangeListener);

                break;
        }
    }

    @Override
    public void setValidAddressField(AddressField addressField) {
        // Both children receive every field here, unlike the routed setters above.
        contactInformationView.setValid(addressField);
        addressView.setValid(addressField);
    }

    @Override
    public void setInvalidAddressField(AddressField addressField) {
        contactInformationView.setInvalid(addressField);
        addressView.setInvalid(addressField);
    }

    public void setReviewOrderButton(View.OnClickListener onClickListener) {
        reviewOrderButton.setOnClickListener(onClickListener);
    }

    public void setItemSelectedListener(AddressField addressField, AdapterView.OnItemSelectedListener listener) {
        addressView.setItemSelectedListener(addressField, listener);
    }

    /**
     * On this step, the shared interface's continue button is the review order button.
     */
    @Override
    public void setContinueButtonState(boolean isEnabled) {
        reviewOrderButton.setEnabled(isEnabled);
    }
}

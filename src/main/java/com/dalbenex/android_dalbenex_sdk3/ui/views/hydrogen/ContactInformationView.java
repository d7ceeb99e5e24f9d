/*
 * Shows the first name, last name and phone number parts of an Address as a vertical form. Each
 * constructor runs init, which inflates the layout into this view and caches the three edit fields
 * and their TextInputLayout wrappers, so every public method can be called once the view exists.
 * Callers push values in with displayAddress and attach per-field text and focus listeners. They
 * then report validation results back through setValid and setInvalid, each routed to one field by
 * an AddressField switch.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressField;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;

public class ContactInformationView extends LinearLayout {
    private static final String TAG = "ContactInformationView";

    private ClearableTextInputEditText firstName;
    private ClearableTextInputEditText lastName;
    private ClearableTextInputEditText phoneNumber;
    private TextInputLayout firstNameContainer;
    private TextInputLayout lastNameContainer;
    private TextInputLayout phoneContainer;

    public ContactInformationView(@NonNull Context context) {
        super(context);

        init();
    }

    public ContactInformationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ContactInformationView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this
     * LinearLayout, which is why the findViewById lookups that follow can find them among this
     * view's own children.
     */
    private void init() {
        inflate(getContext(), R.layout.dalbenex_contact_information_layout, this);
        setOrientation(LinearLayout.VERTICAL);

        firstName = findViewById(R.id.first_name);
        lastName = findViewById(R.id.last_name);
        phoneNumber = findViewById(R.id.phone_number);

        firstNameContainer = findViewById(R.id.first_name_container);
        lastNameContainer = findViewById(R.id.last_name_container);
        phoneContainer = findViewById(R.id.phone_number_container);
    }

    /**
     * A null address clears all three fields to empty text instead of leaving the previous contact
     * on screen.
     */
    public void displayAddress(Address address) {
        firstName.setText(address == null ? "": address.getFirstName());
        lastName.setText(address == null ? "": address.getLastName());
        phoneNumber.setText(address == null ? "": address.getPhoneNumber());
    }

    /**
     * Turning error display off on the wrapper removes any message set earlier by setInvalid for
     * the same field. Switching on a null field throws NullPointerException, and an AddressField
     * constant without a case here does nothing.
     */
    public void setValid(AddressField field) {
        switch(field) {
            case FIRST_NAME:
                firstNameContainer.setErrorEnabled(false);
                break;
            case LAST_NAME:
                lastNameContainer.setErrorEnabled(false);
                break;
            case PHONE_NUMBER:
                phoneContainer.setErrorEnabled(false);
                break;
        }
    }

    /**
     * First and last name share one error string, while the phone number has its own. The message
     * stays until setValid is called for that field.
     */
    public void setInvalid(AddressField field) {
        switch(field) {
            case FIRST_NAME:
                firstNameContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_name));
                break;
            case LAST_NAME:
                lastNameContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_name));
                break;
            case PHONE_NUMBER:
                phoneContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_phone_number));
                break;
        }
    }


    /**
     * addTextChangedListener adds to the field's list of watchers, so calling this twice for the
     * same field leaves both watchers active.
     */
    public void setTextWatcher(AddressField field, TextWatcher textWatcher) {
        switch(field) {
            case FIRST_NAME:
                firstName.addTextChangedListener(textWatcher);
                break;
            case LAST_NAME:
                lastName.addTextChangedListener(textWatcher);
                break;
            case PHONE_NUMBER:
                phoneNumber.addTextChangedListener(textWatcher);
                break;
        }
    }

    /**
     * Unlike the text watcher, a focus listener replaces whatever listener the field had before.
     */
    public void setFocusListener(AddressField field, View.OnFocusChangeListener onFocusChangeListener) {
        switch(field) {
            case FIRST_NAME:
                firstName.setOnFocusChangeListener(onFocusChangeListener);
                break;
            case LAST_NAME:
                lastName.setOnFocusChangeListener(onFocusChangeListener);
                break;
            case PHONE_NUMBER:
                phoneNumber.setOnFocusChangeListener(onFocusChangeListener);
                break;
        }
    }
}

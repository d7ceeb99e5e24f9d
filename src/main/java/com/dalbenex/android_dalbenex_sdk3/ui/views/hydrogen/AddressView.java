package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.CountryAdapter;
import com.dalbenex.android_dalbenex_sdk3.adapters.StateAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressField;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressType;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.util.List;

/**
 *
 * Controller View that contains UI widgets necessary to display an address on the screen used for
 * user input as well as displaying information to the user. Has convenience methods for enabling
 * listeners and controlling views.
 */


public class AddressView extends LinearLayout  {
    private static final String TAG = AddressView.class.getSimpleName();

    /**
     * Index of the right-hand entry in the left, top, right, bottom array that
     * getCompoundDrawables returns.
     */
    private static final int RIGHT_DRAWABLE_POS = 2;

    // util variables
    private boolean textEnabled;

    // text editing widgets
    private ClearableTextInputEditText firstName, lastName, addressOne,
            addressTwo, city, emailAddress, postalCode, phone;
    private Spinner countrySpinner, stateSpinner;
    private CheckBox defaultBilling, defaultShipping;

    // text input layouts
    private TextInputLayout firstNameContainer, lastNameContainer, addressOneContainer,
            addressTwoContainer, cityContainer, emailAddressContainer, postalCodeContainer,
            phoneContainer;

    // receives the focus when one of the spinners is touched
    private LinearLayout spinnerContainer;
    private LinearLayout checkboxLayout;


    /**
     * When built from code there are no attributes, so textEnabled keeps its false default and the
     * fields start in the faded colour. XML inflation defaults it to true instead.
     */
    public AddressView(@NonNull Context context) {
        super(context);
        init(null);
    }

    public AddressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AddressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    // called on initialization
    @SuppressLint("ClickableViewAccessibility")
    private void init(AttributeSet attrs) {
        // Inflation attaches the layout's children to this view, so it has to run before any of
        // the findViewById calls below.
        inflate(getContext(), R.layout.dalbenex_layout_address_view, this);
        setOrientation(VERTICAL);

        // attrs is not null when the view is inflated in xml
        if (attrs != null) {
            // checks layout attributes and sets private member variables accordingly
            TypedArray layoutAttrs = getContext().obtainStyledAttributes(attrs, R.styleable.AddressView);
            textEnabled = layoutAttrs.getBoolean(R.styleable.AddressView_textEnabled, true);

            // The attribute array must be recycled once read. textEnabled has already been copied
            // out of it.
            layoutAttrs.recycle();
        }

        // set private member variables for our widgets
        firstName = findViewById(R.id.first_name_value);
        lastName = findViewById(R.id.last_name_value);
        addressOne = findViewById(R.id.address_line_one);
        addressTwo = findViewById(R.id.address_line_two);
        postalCode = findViewById(R.id.postal_code);
        city = findViewById(R.id.city);
        spinnerContainer = findViewById(R.id.spinner_container);
        stateSpinner = findViewById(R.id.state);
        countrySpinner = findViewById(R.id.country);

        // text input layouts (used for setting errors)
        firstNameContainer = findViewById(R.id.first_name_container);
        lastNameContainer = findViewById(R.id.last_name_container);
        addressOneContainer = findViewById(R.id.address_line_one_container);
        addressTwoContainer = findViewById(R.id.address_line_two_container);
        cityContainer = findViewById(R.id.city_container);
        emailAddressContainer = findViewById(R.id.email_address_container);
        postalCodeContainer = findViewById(R.id.postal_code_container);

        // email + phone
        emailAddress = findViewById(R.id.email_address);
        phoneContainer = findViewById(R.id.phone_container);
        phone = findViewById(R.id.phone);

        checkboxLayout = findViewById(R.id.checkbox_layout);
        defaultBilling = findViewById(R.id.default_billing);
        defaultShipping = findViewById(R.id.default_shipping);

        // this is done so that it doesn't get focus after the user clicks on a spinner
        stateSpinner.setOnTouchListener(getSpinnerOnTouchListener());
        countrySpinner.setOnTouchListener(getSpinnerOnTouchListener());

        // Runs last because it colours every edit text bound above, using textEnabled as read from
        // the attributes.
        setTextEnabled(textEnabled);
    }

    /* ========================= PUBLIC METHODS FOR CHANGING THE VIEWS ========================= */

    @SuppressLint("ClickableViewAccessibility")
    public void enableGetAddressFromContacts(final OnClickListener clickListener) {
        // Puts the contacts icon at the end of the first-name field. It replaces any touch
        // listener already set on that field.
        Drawable drawable = getResources().getDrawable(R.drawable.dalbenex_ic_add_from_contacts, null);
        firstName.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        firstName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press is checked, so the listener fires on touch down, not on release.
                // Returning true consumes that press so the field does not react. Every other
                // touch returns false and is handled normally.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // we only want to check this if there is a drawable, which should always be the case
                    if (firstName.getCompoundDrawables().length > RIGHT_DRAWABLE_POS
                            && firstName.getCompoundDrawables()[RIGHT_DRAWABLE_POS] != null) {
                        // bounds are:
                        // getWidth()                   yields location of the right edge in the view's own coordinates
                        // - width()                    yields the size of the drawable's intrinsic bounds
                        // Anything beyond that point results in a press on the drawable
                        int bound = firstName.getWidth()
                                - firstName.getCompoundDrawables()[RIGHT_DRAWABLE_POS].getBounds().width();
                        // Example: with a right edge at 1000 px and a 72 px wide icon, bound is
                        // 928, so a press at 928 or beyond counts as a tap on the icon.
                        if (event.getX() >= bound) {
                            clickListener.onClick(v);
                            return true;
                        }
                    }
                }
                return false;
            }
        });
    }

    // returns a listener that we add to the spinners, moves the focus to the spinner container on touch
    @SuppressLint("ClickableViewAccessibility")
    private OnTouchListener getSpinnerOnTouchListener() {
        // Returning false leaves the touch to the spinner, so it still opens. Moving focus to the
        // container takes it from whichever edit text held it, so that field's focus listener
        // fires. requestFocus has no effect unless the container is focusable.
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinnerContainer.requestFocus();
                return false;
            }
        };
    }

    /**
     * initializes the country spinner with the country data that was passed in.
     *  @param countries The list of Countries that will be contained in the Spinner.
     */
    public void initCountrySpinner(List<Country> countries) {
        // The adapter captures textEnabled as it is now. setTextEnabled never changes that field,
        // so later calls do not reach this adapter. Each call replaces the previous adapter and
        // its selection.
        CountryAdapter adapter =
                new CountryAdapter(countries, textEnabled);
        countrySpinner.setAdapter(adapter);
    }

    /**
     * Initializes the State Spinner with all of the states that are contained within the list
     * @param states the states to show
     */
    public void updateStateSpinner(List<State> states) {
        // Replaces the previous adapter, so any earlier state selection is lost. setState only
        // finds a match in the list set here, so call it after this.
        StateAdapter adapter = new StateAdapter(states, textEnabled);
        stateSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }


    // ================================ Validation methods ====================================

    /**
     * Sets a view as valid. Depending on the Enum these methods will be slightly different as some
     * fields will take in different arguments (dates, multiple inputs, etc). Therefore this generic
     * methods is used as a single access point, suitable for using with enums.
     * @param addressField the field to mark as valid
     */
    public void setValid(AddressField addressField) {
        // Turning the error off also removes its message. Fields without a case here, such as
        // STATE and COUNTRY, are ignored.
        switch (addressField) {
            case FIRST_NAME:
                firstNameContainer.setErrorEnabled(false);
                break;
            case LAST_NAME:
                lastNameContainer.setErrorEnabled(false);
                break;
            case ADDRESS1:
                addressOneContainer.setErrorEnabled(false);
                break;
            case ADDRESS2:
                addressTwoContainer.setErrorEnabled(false);
                break;
            case POSTAL_CODE:
                postalCodeContainer.setErrorEnabled(false);
                break;
            case CITY:
                cityContainer.setErrorEnabled(false);
                break;
            case EMAIL:
                emailAddressContainer.setErrorEnabled(false);
                break;
            case PHONE_NUMBER:
                phoneContainer.setErrorEnabled(false);
                break;
        }
    }
    /**
     * Sets the specified field invalid. Will display the error on the field's TextInputLayout
     * @param addressField the field to mark as invalid
     */
    public void setInvalid(AddressField addressField) {
        // Setting a message turns the layout's error on, and setValid turns it off again. STATE
        // and COUNTRY have no case and are ignored.
        switch (addressField) {
            case FIRST_NAME:
                firstNameContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_name));
                break;
            case LAST_NAME:
                lastNameContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_name));
                break;
            case ADDRESS1:
                addressOneContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_name));
                break;
            case ADDRESS2:
                addressTwoContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_name));
                break;
            case POSTAL_CODE:
                postalCodeContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_zip));
                break;
            case CITY:
                cityContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_city));
                break;
            case EMAIL:
                emailAddressContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_email));
                break;
            case PHONE_NUMBER:
                phoneContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_phone_number));
                break;
        }
    }


    // ======================================= Getter Methods ====================================================

    public ClearableTextInputEditText getFirstNameEditText() {
        return this.firstName;
    }

    public ClearableTextInputEditText getLastNameEditText() {
        return this.lastName;
    }

    public ClearableTextInputEditText getAddressOneEditText() {
        return this.addressOne;
    }

    public ClearableTextInputEditText getAddressTwoEditText() {
        return this.addressTwo;
    }

    public ClearableTextInputEditText getCityEditText() {
        return this.city;
    }

    public ClearableTextInputEditText getEmailAddressEditText() {
        return this.emailAddress;
    }

    public ClearableTextInputEditText getPostalCodeEditText() {
        return this.postalCode;
    }

    public ClearableTextInputEditText getPhoneEditText() {
        return this.phone;
    }

    public TextInputLayout getFirstNameLayout() {
        return this.firstNameContainer;
    }

    public TextInputLayout getLastNameLayout() {
        return this.lastNameContainer;
    }

    public TextInputLayout getAddressOneLayout() {
        return this.addressOneContainer;
    }

    public TextInputLayout getAddressTwoLayout() {
        return this.addressTwoContainer;
    }

    public TextInputLayout getCityLayout() {
        return this.cityContainer;
    }

    public TextInputLayout getEmailAddressLayout() {
        return this.emailAddressContainer;
    }

    public TextInputLayout getPostalCodeLayout() {
        return this.postalCodeContainer;
    }

    public TextInputLayout getPhoneLayout() {
        return this.phoneContainer;
    }

    // ================================= Focus Methods ========================================



    /**
     * Re-route method for setting the focus listener on one of the our edit texts. We can do a
     * lambda expression, and it is simpler than returning the actual EditText.
     * @param addressField the field whose edit text gets the listener
     * @param listener our OnFocusChangeListener.
     */
    @SuppressWarnings("unused")
    public void setFocusListener(AddressField addressField, OnFocusChangeListener listener) {
        // Replaces any focus listener already on that field. Fields not listed, such as STATE and
        // COUNTRY, are ignored.
        switch (addressField) {
            case FIRST_NAME:
                firstName.setOnFocusChangeListener(listener);
                break;
            case LAST_NAME:
                lastName.setOnFocusChangeListener(listener);
                break;
            case ADDRESS1:
                addressOne.setOnFocusChangeListener(listener);
                break;
            case ADDRESS2:
                addressTwo.setOnFocusChangeListener(listener);
                break;
            case POSTAL_CODE:
                postalCode.setOnFocusChangeListener(listener);
                break;
            case CITY:
                city.setOnFocusChangeListener(listener);
                break;
            case EMAIL:
                emailAddress.setOnFocusChangeListener(listener);
                break;
            case PHONE_NUMBER:
                phone.setOnFocusChangeListener(listener);
                break;
        }
    }

    public void setTextWatcher(AddressField addressField, TextWatcher watcher) {
        // Unlike setFocusListener, this adds rather than replaces. Calling it twice for a field
        // registers the watcher twice, and nothing here ever removes one.
        switch (addressField) {
            case FIRST_NAME:
                firstName.addTextChangedListener(watcher);
                break;
            case LAST_NAME:
                lastName.addTextChangedListener(watcher);
                break;
            case ADDRESS1:
                addressOne.addTextChangedListener(watcher);
                break;
            case ADDRESS2:
                addressTwo.addTextChangedListener(watcher);
                break;
            case POSTAL_CODE:
                postalCode.addTextChangedListener(watcher);
                break;
            case CITY:
                city.addTextChangedListener(watcher);
                break;
            case EMAIL:
                emailAddress.addTextChangedListener(watcher);
                break;
            case PHONE_NUMBER:
                phone.addTextChangedListener(watcher);
                break;
        }
    }

    public void setText(AddressField addressField, String text) {
        // Only the text fields are handled here. STATE and COUNTRY are ignored; use setCountry and
        // setState for those.
        switch (addressField) {
            case FIRST_NAME:
                ViewUtils.updateEditTextIfDifferent(firstName, text);
                break;
            case LAST_NAME:
                ViewUtils.updateEditTextIfDifferent(lastName, text);
                break;
            case ADDRESS1:
                ViewUtils.updateEditTextIfDifferent(addressOne, text);
                break;
            case ADDRESS2:
                ViewUtils.updateEditTextIfDifferent(addressTwo, text);
                break;
            case POSTAL_CODE:
                ViewUtils.updateEditTextIfDifferent(postalCode, text);
                break;
            case CITY:
                ViewUtils.updateEditTextIfDifferent(city, text);
                break;
            case EMAIL:
                ViewUtils.updateEditTextIfDifferent(emailAddress, text);
                break;
            case PHONE_NUMBER:
                ViewUtils.updateEditTextIfDifferent(phone, text);
                break;
        }
    }

    /**
     * Determines whether the First + Last name widgets in the AddressView are visible.
     * @param shown whether or not to show the views
     */
    public void setNameFieldShown(boolean shown) {
        ViewUtils.showOrHideViews(shown, firstNameContainer, lastNameContainer);
    }

    /**
     * Sets whether or not the phone number field will be visible.
     * @param shown whether or not to show the view
     */
    public void setPhoneFieldShown(boolean shown) {
        ViewUtils.showOrHideViews(shown, phoneContainer);
    }

    /**
     * Sets the default shipping and default billing checkboxes as shown or hidden
     * @param shown true if we want to show
     */
    public void setDefaultBillingShippingShown(boolean shown) {
        ViewUtils.showOrHideViews(shown, checkboxLayout);
    }

    /**
     * Sets the email widget in the address view as shown or hidden
     * @param shown true if we want to show; false if hide
     */
    public void setEmailShown(boolean shown) {
        ViewUtils.showOrHideViews(shown, emailAddressContainer);
    }

    /**
     * Sets the text color of the fields. Disabled text gets a faded look to distinguish it
     * from enabled text fields.
     * @param enabled Whether or not we want the text to be shown as enabled.
     */
    public void setTextEnabled(boolean enabled) {
        // Only the text colour changes. The fields stay editable (see setAddressFieldsClickable),
        // and textEnabled and the spinner adapters are left as they are.
        int enableTextColor = getResources().getColor(R.color.dalbenex_black);
        int disableTextColor = getResources().getColor(R.color.dalbenex_disable);
        firstName.setTextColor(enabled ? enableTextColor : disableTextColor);
        lastName.setTextColor(enabled ? enableTextColor : disableTextColor);
        addressOne.setTextColor(enabled ? enableTextColor : disableTextColor);
        addressTwo.setTextColor(enabled ? enableTextColor : disableTextColor);
        city.setTextColor(enabled ? enableTextColor : disableTextColor);
        emailAddress.setTextColor(enabled ? enableTextColor : disableTextColor);
        postalCode.setTextColor(enabled ? enableTextColor : disableTextColor);
        phone.setTextColor(enabled ? enableTextColor : disableTextColor);
    }

    /**
     * Updates the fields located within the address view based off of the contents of the address
     * model passed in. Even if the model is null (if the address does not exist), then the contents
     * of the fields will be reset.
     * @param address The address object that will be displayed
     */
    public void displayAddress(Address address) {

        // A null address empties every field. Address line two is also emptied when the address
        // has no second line.
        ViewUtils.updateEditTextIfDifferent(firstName, address == null
                ? ""
                : address.getFirstName());
        ViewUtils.updateEditTextIfDifferent(lastName, address == null
                ? ""
                : address.getLastName());
        ViewUtils.updateEditTextIfDifferent(addressOne, address == null
                ? ""
                : address.getAddress1());
        ViewUtils.updateEditTextIfDifferent(addressTwo, address == null
                || address.getAddress2() == null
                ? ""
                : address.getAddress2());
        ViewUtils.updateEditTextIfDifferent(city, address == null
                ? ""
                : address.getCityName());
        ViewUtils.updateEditTextIfDifferent(emailAddress, address == null
                ? ""
                : address.getEmail());
        ViewUtils.updateEditTextIfDifferent(phone, address == null
                ? ""
                : address.getPhoneNumber());
        ViewUtils.updateEditTextIfDifferent(postalCode, address == null
                ? ""
                : address.getZip());
        // A null address resets both spinners to their first entry. Otherwise the country is
        // matched first. The state is matched only against the states the state spinner holds at
        // this moment, so that list must already be loaded.
        if (address == null) {
            countrySpinner.setSelection(0, false);
            stateSpinner.setSelection(0, false);
        } else {
            setCountry(address.getCountryName());
            setState(address.getStateName());
        }
    }

    /**
     * Selects the first country whose name or code matches, ignoring case. A null argument, a
     * spinner with no adapter yet, or no match leaves the selection unchanged.
     */
    public void setCountry(@Nullable String countryNameOrCode) {
        CountryAdapter adapter = (CountryAdapter) countrySpinner.getAdapter();

        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Country country = adapter.getItem(i);
                if (country != null) {
                    boolean isName = country.getCountryName() != null
                            && country.getCountryName().equalsIgnoreCase(countryNameOrCode);
                    boolean isCodeMatch = country.getCountryCode() != null
                            && country.getCountryCode().equalsIgnoreCase(countryNameOrCode);
                    if (isName || isCodeMatch) {
                        // sets the selection, without firing its listener
                        countrySpinner.setSelection(i, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * States follow the same rule: a name or code match, ignoring case, and the first hit wins.
     * Null returns at once, and no match leaves the selection as it was.
     */
    public void setState(String stateNameOrCode) {
        if (stateNameOrCode == null) {
            return;
        }

        StateAdapter adapter = (StateAdapter) stateSpinner.getAdapter();

        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                String stateName = adapter.getItem(i).getStateName();
                String stateCode = adapter.getItem(i).getStateCode();
                boolean isNameMatch = stateNameOrCode.equalsIgnoreCase(stateName);
                boolean isCodeMatch = stateNameOrCode.equalsIgnoreCase(stateCode);
                if (isNameMatch || isCodeMatch) {
                    // sets the selection, without firing its listener
                    stateSpinner.setSelection(i, false);
                    break;
                }
            }
        }

    }


    public Spinner getCountrySpinner() {
        return countrySpinner;
    }

    public Spinner getStateSpinner() {
        return stateSpinner;
    }

    public CheckBox getDefaultBilling() {
        return defaultBilling;
    }

    public CheckBox getDefaultShipping() {
        return defaultShipping;
    }

    // ============================== Code Validation/Views ==================================
    // The code validation and views should be centralized here. Therefore if someone wishes to add
    // a set "EditText" view for the address, they should add the widget here

    /**
     * Sets an item selected listener for the given address field. Note, not every field has an
     * item selected listener (only the spinners do). For other fields nothing happens.
     * @param addressField which spinner we want to set the listener for
     * @param listener our listener
     */
    public void setItemSelectedListener(AddressField addressField, AdapterView.OnItemSelectedListener listener) {
        // Replaces the spinner's existing listener. Every other field is ignored.
        switch (addressField) {
            case STATE:
                stateSpinner.setOnItemSelectedListener(listener);
                break;
            case COUNTRY:
                countrySpinner.setOnItemSelectedListener(listener);
                break;
        }
    }


    public void setDefaultBillingOrShipping(int addressType, boolean checked) {
        // Any other addressType is ignored.
        switch (addressType) {
            case AddressType.BILLING:
                defaultBilling.setChecked(checked);
                break;
            case AddressType.SHIPPING:
                defaultShipping.setChecked(checked);
                break;
        }
    }

    public void setAddressFieldsClickable(boolean clickable) {
        // Toggles editing of all text fields and both spinners. The checkboxes are not affected,
        // and text colour is left to setTextEnabled.
        firstName.setEnabled(clickable);
        lastName.setEnabled(clickable);
        addressOne.setEnabled(clickable);
        addressTwo.setEnabled(clickable);
        city.setEnabled(clickable);
        emailAddress.setEnabled(clickable);
        postalCode.setEnabled(clickable);
        phone.setEnabled(clickable);
        countrySpinner.setEnabled(clickable);
        stateSpinner.setEnabled(clickable);
    }
}

/*
 * Form for entering payment card details: the names on the card, a nickname, the number, expiry
 * month and year, and the CVV. It inflates its layout and caches each input and its
 * TextInputLayout, but does no validation itself. Callers attach text watchers and focus listeners
 * per CreditCardField and report results back through setValid and setInvalid, which show or clear
 * the matching error. The two expiry fields share one flag and one red close icon, so whichever
 * was reported last decides whether the icon shows. displayAddress and displayCard prefill the
 * fields from stored data.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardField;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCreditCard;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

public class CardInformationView extends LinearLayout {

    private static final String TAG = "CardInformationView";

    private TextInputLayout cardNicknameContainer;
    private TextInputLayout cardNumberContainer;
    private TextInputLayout firstNameContainer;
    private TextInputLayout lastNameContainer;
    private ClearableTextInputEditText firstNameOnCard;
    private ClearableTextInputEditText lastNameOnCard;
    private ClearableTextInputEditText cardNickname;
    private ClearableTextInputEditText cardNumber;
    private ClearableTextInputEditText expirationMonth;
    private CreditCardExpirationYearEditText expirationYear;
    private ImageView expirationValidity;
    private TextInputLayout cvvFieldContainer;
    private ClearableTextInputEditText cvvField;
    /**
     * Shared by both expiry fields; until the first report the icon keeps the visibility set in
     * the layout.
     */
    private boolean validExpiration;

    public CardInformationView(@NonNull Context context) {
        super(context);
        init();
    }

    public CardInformationView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardInformationView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.dalbenex_card_information_layout, this);
        setOrientation(VERTICAL);

        firstNameContainer = (TextInputLayout) findViewById(R.id.first_name_container);
        cardNicknameContainer = (TextInputLayout) findViewById(R.id.card_nickname_container);
        cardNumberContainer = (TextInputLayout) findViewById(R.id.card_number_container);
        lastNameContainer = (TextInputLayout) findViewById(R.id.last_name_on_card_information_container);
        cvvFieldContainer = (TextInputLayout) findViewById(R.id.cvv_container);

        firstNameOnCard = (ClearableTextInputEditText) findViewById(R.id.first_name_on_card);
        lastNameOnCard = (ClearableTextInputEditText) findViewById(R.id.last_name_on_card_information);
        cardNickname = (ClearableTextInputEditText) findViewById(R.id.card_nickname);
        cardNumber = (ClearableTextInputEditText) findViewById(R.id.card_number);
        expirationMonth = (ClearableTextInputEditText) findViewById(R.id.card_expiration_month);
        expirationYear = (CreditCardExpirationYearEditText) findViewById(R.id.card_expiration_year);
        expirationValidity = (ImageView) findViewById(R.id.expiration_invalid);
        cvvField = (ClearableTextInputEditText) findViewById(R.id.cvv_field);

        // The close icon is tinted red with SRC_IN and used as the error marker beside the expiry
        // fields.
        Drawable img = getResources().getDrawable(R.drawable.dalbenex_ic_close, null);
        ImageUtils.safeSetColorFilter(img, getResources().getColor(R.color.dalbenex_red), PorterDuff.Mode.SRC_IN);

        expirationValidity.setImageDrawable(img);

        // Once a two-digit month is entered, move focus on to the next field
        expirationMonth.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checks the whole text rather than the change count, so typing the second digit
                // and pasting "12" both move focus. The cast requires the view to be created with
                // an Activity context, otherwise it throws ClassCastException.
                if (expirationMonth.getText().toString().length() == 2) {
                    ViewUtils.moveFocusAutomatically((Activity) getContext(), View.FOCUS_RIGHT);
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });

    }

    /**
     * Sets an error message on the field's container, while the expiry fields instead set the
     * shared flag false and show the icon. A null field makes the switch throw
     * NullPointerException.
     */
    public void setInvalid(CreditCardField creditCardField) {
        switch (creditCardField) {
            case FIRST_NAME:
                firstNameContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_name));
                break;
            case DISPLAY_NAME:
                cardNicknameContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_card_name));
                break;
            case CARD_NUMBER:
                // Length decides the message: a number whose length lies within
                // CARD_NUMBER_MIN_LENGTH to CARD_NUMBER_MAX_LENGTH inclusive is reported as
                // unrecognized, and anything shorter or longer as invalid. The length counts every
                // character in the field, spaces included.
                final String cardNumberString = cardNumber.getText().toString();
                boolean isPlausibleCardNumber = cardNumberString.length() >= CheckoutFusedDataManager.CARD_NUMBER_MIN_LENGTH &&
                        cardNumberString.length() <= CheckoutFusedDataManager.CARD_NUMBER_MAX_LENGTH;

                if (isPlausibleCardNumber) {
                    cardNumberContainer.setError(getResources().getString(R.string.dalbenex_error_unrecognized_card_number));
                } else {
                    cardNumberContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_card_number));
                }
                break;
            case LAST_NAME:
                lastNameContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_name));
                break;
            case EXPIRATION_MONTH:
                validExpiration = false;
                toggleValidExpiration();
                break;
            case EXPIRATION_YEAR:
                validExpiration = false;
                toggleValidExpiration();
                break;
            case CVV:
                cvvFieldContainer.setError(getResources().getString(R.string.dalbenex_error_invalid_cvv));
                break;
        }
    }

    /**
     * Clears a field's error by disabling errors on its container, which also removes the message;
     * the next setError call from setInvalid turns errors back on.
     */
    public void setValid(CreditCardField creditCardField) {
        switch (creditCardField) {
            case FIRST_NAME:
                firstNameContainer.setErrorEnabled(false);
                break;
            case DISPLAY_NAME:
                cardNicknameContainer.setErrorEnabled(false);
                break;
            case CARD_NUMBER:
                cardNumberContainer.setErrorEnabled(false);
                break;
            case LAST_NAME:
                lastNameContainer.setErrorEnabled(false);
                break;
            // Either expiry field reported valid hides the icon, even if the other field was
            // reported invalid just before.
            case EXPIRATION_MONTH:
                validExpiration = true;
                toggleValidExpiration();
                break;
            case EXPIRATION_YEAR:
                validExpiration = true;
                toggleValidExpiration();
                break;
            case CVV:
                cvvFieldContainer.setErrorEnabled(false);
                break;
        }
    }

    /**
     * Watchers are added, not replaced, so a second call for the same field leaves both active;
     * the month field also keeps the focus-advance watcher added in init.
     */
    public void setTextWatcher(CreditCardField creditCardField, TextWatcher watcher) {
        switch (creditCardField) {
            case FIRST_NAME:
                firstNameOnCard.addTextChangedListener(watcher);
                break;
            case DISPLAY_NAME:
                cardNickname.addTextChangedListener(watcher);
                break;
            case CARD_NUMBER:
                cardNumber.addTextChangedListener(watcher);
                break;
            case LAST_NAME:
                lastNameOnCard.addTextChangedListener(watcher);
                break;
            case EXPIRATION_MONTH:
                expirationMonth.addTextChangedListener(watcher);
                break;
            case EXPIRATION_YEAR:
                expirationYear.addTextChangedListener(watcher);
                break;
            case CVV:
                cvvField.addTextChangedListener(watcher);
                break;
        }
    }
    /**
     * Unlike text watchers, a focus listener replaces whatever listener the field had before.
     */
    public void setCardFocusListener(CreditCardField creditCardField, OnFocusChangeListener listener) {
        switch (creditCardField) {
            case FIRST_NAME:
                firstNameOnCard.setOnFocusChangeListener(listener);
                break;
            case DISPLAY_NAME:
                cardNickname.setOnFocusChangeListener(listener);
                break;
            case CARD_NUMBER:
                cardNumber.setOnFocusChangeListener(listener);
                break;
            case LAST_NAME:
                lastNameOnCard.setOnFocusChangeListener(listener);
                break;
            case EXPIRATION_MONTH:
                expirationMonth.setOnFocusChangeListener(listener);
                break;
            case EXPIRATION_YEAR:
                expirationYear.setOnFocusChangeListener(listener);
                break;
            case CVV:
                cvvField.setOnFocusChangeListener(listener);
                break;
        }
    }

    /**
     * INVISIBLE keeps the icon's space, so the expiry row does not shift when the icon toggles.
     */
    private void toggleValidExpiration() {
        if (validExpiration) {
            expirationValidity.setVisibility(INVISIBLE);
        } else {
            expirationValidity.setVisibility(VISIBLE);
        }
    }

    /**
     * A null address clears both name fields; otherwise the address's first and last names are
     * copied in.
     */
    public void displayAddress(Address address) {
        firstNameOnCard.setText(address == null ? "" : address.getFirstName());
        lastNameOnCard.setText(address == null ? "" : address.getLastName());
    }

    /**
     * A null card clears nickname, number and CVV but leaves both expiry fields as they were, and
     * a null month or year likewise leaves that field unchanged. Values are shown unpadded, so
     * month 3 appears as "3". Setting the month fires its watcher, so a two-digit month such as 11
     * also moves focus to the next field.
     */
    @SuppressLint("SetTextI18n")
    public void displayCard(MapiCreditCard creditCard) {
        cardNickname.setText(creditCard == null ? "" : creditCard.getDisplayName());
        cardNumber.setText(creditCard == null ? "" : creditCard.getCardNumber());
        cvvField.setText(creditCard == null ? "" : creditCard.getCvv());

        if (creditCard != null) {
            if (creditCard.getExpirationYear() != null) {
                expirationYear.setText(Integer.toString(creditCard.getExpirationYear()));
            }

            if (creditCard.getExpirationMonth() != null) {
                expirationMonth.setText(Integer.toString(creditCard.getExpirationMonth()));
            }
        }

    }
}

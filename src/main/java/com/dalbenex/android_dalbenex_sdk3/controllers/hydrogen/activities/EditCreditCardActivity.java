/*
 * Lets the user add a new credit card or edit a stored one, with a CreditCardViewModel doing the
 * loading, validation and saving. onCreate registers an observer on the view model's display
 * model, reads the intent extras, asks the view model to load by token, then binds the views. Each
 * emitted state drives the screen: LOADING shows the dimmer, READY fills the form and enables
 * Save, ERROR shows a retry snackbar, and SAVED or DELETED finish with RESULT_OK. Field listeners,
 * attached once on the first READY, validate input and push values back through the view model's
 * updaters. The billing address comes back from the address book through onActivityResult, and
 * analytics events fire on visit and on save.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.callbacks.IdempotentFocusListenerWithValidity;
import com.dalbenex.android_dalbenex_sdk3.callbacks.IdempotentTextWatcherWithValidity;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.AddressView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CreditCardExpirationYearEditText;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.CreditCardViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.IdempotentUpdater;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ViewUpdater;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCreditCard;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.EditCreditCardDisplayModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.CreditCardVerifierProvider;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for letting users add a credit card or edit a credit card that has been previously stored.
 * <br/>
 * Parameters:
 * <ul>
 *     <li>
 *         DALBENEX_CARD_TOKEN: the String id of the card
 *     </li>
 * </ul>
 * <br/>
 * Optional parameters:
 * <ul>
 *     <li>
 *         IS_CHECKOUT: a boolean flag to indicate whether we launched from the checkout process
 *     </li>
 * </ul>
 *
 *
 * <br/>
 * Finishes with:
 * <ul>
 *     <li>
 *         RESULT_OK and token of the selected credit card when saved
 *     </li>
 *     <li>
 *         RESULT_OK without data when deleted
 *     </li>
 * </ul>
 */
public class EditCreditCardActivity extends BaseDalbenexActivity {

    /**
     * Request code used to launch the address book and matched again in onActivityResult.
     */
    public static final int REQUEST_CODE_CHOOSE_ADDRESS = 2;
    /**
     * Extra key under which the address book result carries the chosen address name.
     */
    public static final String  SELECTED_ADDRESS        = "selected address";

    private static final String TAG                         = "EditCreditCardActivity";
    private static final String TRACKING_EDIT_CREDIT_CARD   = "Edit Credit Card";

    private ClearableTextInputEditText cardNickname;
    private ClearableTextInputEditText cardNumber;

    private DalbenexButton chooseBilling;

    private TextInputLayout cardNicknameContainer;
    private TextInputLayout cardNumberContainer;
    private CreditCardExpirationYearEditText expirationYear;
    private ImageView expirationInvalid;
    private ClearableTextInputEditText expirationMonth;
    private ClearableTextInputEditText cardType;

    private CreditCardViewModel viewModel;

    /**
     * Set on the first READY state so listeners are attached only once; READY can arrive many
     * times.
     */
    private boolean listenersInitialized;

    private CheckBox defaultCard;

    private AddressView billingAddressView;

    private DalbenexButton saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbar().setTitle( getResources().getString(R.string.dalbenex_credit_card_activity) );

        addActivityLayout( R.layout.dalbenex_layout_edit_credit_card_activity );

        // The view model is scoped to this activity, so the same instance is returned after a
        // configuration change.
        viewModel = ViewModelProviders.of(this).get(CreditCardViewModel.class);
        // LiveData delivers to this observer only once the activity is started, so the views bound
        // further down in onCreate are set before onChanged runs.
        viewModel.getCardData().observe(this, new Observer<EditCreditCardDisplayModel>() {
            @Override
            public void onChanged(@Nullable EditCreditCardDisplayModel editCreditCardDisplayModel) {
                if( editCreditCardDisplayModel != null ) {

                    switch( editCreditCardDisplayModel.getDisplayState() ) {
                        case READY:
                            showOrHideDimmerWithProgressBar( false );
                            // Without this guard, every READY emission would add another set of
                            // TextWatchers and stack duplicate callbacks on each field.
                            if( !listenersInitialized ) {
                                listenersInitialized = true;
                                initListeners();
                            }
                            initEditCreditCardFields( editCreditCardDisplayModel.getCreditCard() );

                            Address selectedAddress = editCreditCardDisplayModel.getSelectedAddress();
                            if( selectedAddress != null ) {
                                billingAddressView.displayAddress( selectedAddress );
                                initializeStatesAndCounries(selectedAddress);
                            }

                            // Save is enabled only when the model is valid and a billing address
                            // is chosen; a valid card with no selected address leaves Save
                            // disabled.
                            boolean shouldEnableSaveButton = editCreditCardDisplayModel.isValid();
                            shouldEnableSaveButton &= selectedAddress != null;
                            saveButton.setEnabled( shouldEnableSaveButton );
                            setupToolbarIcons();
                            break;
                        case LOADING:
                            showOrHideDimmerWithProgressBar( true );
                            break;
                        case ERROR:
                            showOrHideDimmerWithProgressBar( false );
                            showErrorSnackbarAndHideProgressBarOnUIThread(
                                    editCreditCardDisplayModel.getErrorMessage(),
                                    editCreditCardDisplayModel.getRetryOnError()
                            );
                            break;
                        case SAVED:
                            Intent intent = new Intent();
                            // The caller reads the saved card's token under this extra key.
                            intent.putExtra("selected credit card",editCreditCardDisplayModel.getCreditCard().getToken());
                            setResult(RESULT_OK,intent);

                            showOrHideDimmerWithProgressBarOnUIThread( false );
                            finish();
                            break;
                        case DELETED:
                            intent = new Intent();
                            setResult(RESULT_OK,intent);

                            showOrHideDimmerWithProgressBarOnUIThread( false );
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // A missing extra yields a null token, and IS_CHECKOUT defaults to false.
        String cardToken = getIntent().getStringExtra( "DALBENEX_CARD_TOKEN" );
        boolean isCheckout = getIntent().getBooleanExtra( "IS_CHECKOUT",false );
        // The dimmer stays up until the view model emits a state that hides it.
        showOrHideDimmerWithProgressBar( true );
        viewModel.initializeWithToken( cardToken, isCheckout );

        defaultCard = findViewById( R.id.default_card );
        cardNicknameContainer = findViewById( R.id.card_nickname_container );
        cardNumberContainer = findViewById( R.id.card_number_container );
        cardNickname = findViewById( R.id.card_nickname );
        cardNumber = findViewById( R.id.card_number );
        expirationMonth = findViewById( R.id.card_expiration_month );
        expirationYear = findViewById( R.id.card_expiration_year );
        expirationInvalid = findViewById( R.id.expiration_invalid );
        cardType = findViewById( R.id.card_type );
        saveButton = findViewById( R.id.save_button );
        chooseBilling = findViewById( R.id.choose_billing );
        billingAddressView = findViewById( R.id.billing_address_view );
        billingAddressView.setEmailShown( false );
        billingAddressView.setNameFieldShown(true);
        billingAddressView.setPhoneFieldShown(false);
        billingAddressView.setDefaultBillingShippingShown( false );
        billingAddressView.setAddressFieldsClickable( false );

        // The "added" flag is the inverse of editing an existing card, so a new card is tracked as
        // "Add Credit Card".
        doActivityVisitTracking(!viewModel.isEditingExistingCard(), isCheckout);
    }

        /**
         * Builds a layout updater from the view model and attaches a watcher that checks the text
         * with the verifier and passes the value to the view model's updater.
         */
        private void addTextWatcherToLayout( TextInputLayout layout, TextInputEditText editText,
                                             Verifier<String> verifier,
                                             IdempotentUpdater<String> observer ) {
            ViewUpdater viewUpdater = viewModel.getNewEditTextViewUpdater( layout );
            editText.addTextChangedListener( new IdempotentTextWatcherWithValidity(verifier, viewUpdater, observer) );
        }
        /**
         * Replaces any focus listener already on the field, because setOnFocusChangeListener holds
         * only one listener.
         */
        private void addFocusListenerToLayout( TextInputLayout layout, TextInputEditText editText,
                                               Verifier<String> verifier ) {
            ViewUpdater viewUpdater = viewModel.getNewLayoutViewUpdater( layout );
            editText.setOnFocusChangeListener( new IdempotentFocusListenerWithValidity(verifier, viewUpdater) );
        }

        /**
         * Builds one-item lists so the spinners show just the selected address's country and state
         * names, not a full list.
         */
        private void initializeStatesAndCounries(Address address) {
        // manually set country and state to show the initial address
        Country country = new Country();
        country.setCountryName(address.getCountryName());
        List<Country> countries = new ArrayList<>( 1 );
        countries.add(country);
        billingAddressView.initCountrySpinner(countries);

        State state = new State();
        state.setStateName(address.getStateName());
        List<State> states = new ArrayList<>( 1 );
        states.add( state );
        billingAddressView.updateStateSpinner(states);
    }

    private void initListeners() {
        // Both card-number listeners use the new-card verifier for text changes, but the focus
        // listener switches to the existing-card verifier while editing a stored card.
        CreditCardVerifierProvider verifierProvider = new CreditCardVerifierProvider();

        //add card name and card number verification
        addTextWatcherToLayout( cardNicknameContainer, cardNickname,
                verifierProvider.getCardNameVerifier(), viewModel.getCardNameUpdater() );
        addFocusListenerToLayout( cardNicknameContainer, cardNickname, verifierProvider.getCardNameVerifier() );
        addTextWatcherToLayout( cardNumberContainer, cardNumber,
                verifierProvider.getNewCardNumberVerifier(), viewModel.getCardNumberUpdater() );
        addFocusListenerToLayout( cardNumberContainer, cardNumber,
                viewModel.isEditingExistingCard() ? verifierProvider.getExistingCardNumberVerifier()
                        : verifierProvider.getNewCardNumberVerifier() );

        // The two updaters differ only in their boolean flag: one serves focus changes and the
        // other text changes, and both drive the expirationInvalid icon.
        ViewUpdater expirationFocusViewUpdater = viewModel.getExpirationTextViewUpdater(expirationInvalid,true);
        ViewUpdater expirationTextChangeViewUpdater =
                viewModel.getExpirationTextViewUpdater(expirationInvalid,false);

        // Build a Verifier that has access to both expiration text views
        Verifier<String> expirationVerifier = verifierProvider.getExpirationVerifier( false,
                new CreditCardVerifierProvider.Getter<String>() {
                    @Override
                    public String get() {
                        return expirationMonth.getText().toString();
                    }
                },
                new CreditCardVerifierProvider.Getter<String>() {
                    @Override
                    public String get() {
                        return expirationYear.getText().toString();
                    }
                });

        //Verify each on change
        expirationMonth.addTextChangedListener(
                new IdempotentTextWatcherWithValidity( expirationVerifier,
                        expirationTextChangeViewUpdater, viewModel.getExpirationMonthUpdater() ) );
        expirationYear.addTextChangedListener(
                new IdempotentTextWatcherWithValidity( expirationVerifier,
                        expirationTextChangeViewUpdater, viewModel.getExpirationYearUpdater() ) );


        //Verify entire expiration entry on focus change
        expirationMonth.setOnFocusChangeListener(
                new IdempotentFocusListenerWithValidity( expirationVerifier, expirationFocusViewUpdater ) );
        expirationYear.setOnFocusChangeListener(
                new IdempotentFocusListenerWithValidity( expirationVerifier, expirationFocusViewUpdater ) );

        // This second watcher on the month moves focus forward once the month holds exactly two
        // characters; typing "0" then "7" gives "07" and sends an ENTER key move.
        expirationMonth.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if( expirationMonth.getText().toString().length() == 2 ) {
                    ViewUtils.moveFocusAutomatically( EditCreditCardActivity.this,
                            KeyEvent.KEYCODE_ENTER );
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        saveButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The save outcome arrives asynchronously as a SAVED or ERROR state through the
                // observer.
                viewModel.onSaveTapped();

                // Tracking runs right after the tap, whether or not the save later succeeds.
                doCreditCardTracking(!viewModel.isEditingExistingCard(), viewModel.isCheckout());
            }
        });

        getToolbar().setupDiscardIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete result comes back as a DELETED state, which finishes with RESULT_OK
                // and no data.
                viewModel.onDeleteTapped();
            }
        });

        defaultCard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Also runs when setChecked in initEditCreditCardFields changes the box, echoing
                // the model's value back to the view model.
                viewModel.onDefaultSelected( isChecked );
            }
        });

        chooseBilling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen address returns through onActivityResult under
                // REQUEST_CODE_CHOOSE_ADDRESS.
                Navigator.launchAddressBookForResult( EditCreditCardActivity.this,
                        REQUEST_CODE_CHOOSE_ADDRESS);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupToolbarIcons() {
        // The discard (delete) icon shows only for a stored card, since a new card has nothing to
        // delete.
        if (viewModel.isEditingExistingCard()) {
            getToolbar().showDiscardIcon();
        }  else {
            getToolbar().hideAllIcons();
        }
        // The back icon is added only in checkout, after the other icons have been set.
        if( viewModel.isCheckout() ) {
            getToolbar().showBackIcon();
        }

    }

    /**
     * Runs on every READY emission; the first time, it runs after initListeners, so the field
     * listeners are already attached.
     */
    private void initEditCreditCardFields(DisplayCreditCard displayCreditCard) {
        ViewUtils.updateEditTextIfDifferent(cardNickname,
                displayCreditCard.getDisplayName());
        ViewUtils.updateEditTextIfDifferent(cardNumber,
                displayCreditCard.getCardNumber());

        // The number of a stored card cannot be changed, only its other details.
        if( viewModel.isEditingExistingCard() ) {
            cardNumber.setEnabled( false );
        }

        ViewUtils.updateEditTextIfDifferent(expirationMonth,
                displayCreditCard.getExpirationMonth());
        ViewUtils.updateEditTextIfDifferent(expirationYear,
                displayCreditCard.getExpirationYear());
        ViewUtils.updateEditTextIfDifferent(cardType,
                displayCreditCard.getCardType());
        defaultCard.setChecked( displayCreditCard.isDefault() );
    }

    // Called when Choose Billing lands
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the current billing address unchanged.
        if ( resultCode == RESULT_OK && requestCode == REQUEST_CODE_CHOOSE_ADDRESS
                && data != null) {
            String addressName = data.getStringExtra( SELECTED_ADDRESS);
            // Only the address name is passed on; the view model looks up the address and reports
            // it back as the selected address.
            viewModel.setAddressName( addressName );
        }
    }

    /**
     * Sends a link event labelled "Credit Card Saved" for a new card or "Credit Card Edit" for a
     * stored one, with "checkout" added to the page-name breadcrumb in checkout.
     */
    private void doCreditCardTracking(boolean track_added, boolean isCheckout) {
        try {
            OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            omnitureEvent.setPe ("lnk_o");
            String eventTrackingText;
            if(track_added) {
                eventTrackingText = "Credit Card Saved";
            } else {
                eventTrackingText = "Credit Card Edit";
            }
            omnitureEvent.setPev2(eventTrackingText);
            omnitureEvent.setAction(eventTrackingText);
            omnitureEvent.setEvents("event48");

            String pageName = eventTrackingText;
            if (isCheckout) {
                pageName = TrackingManager.createPageNameBreadCrumb("checkout", pageName);
            }
            omnitureEvent.setPageName(pageName);
            TrackingManager.track(omnitureEvent);
        } catch(Exception e)  {
            FanLog.v(TAG, "Exception during tracking", e);
        }
    }

    /**
     * Fires the Add or Edit Credit Card activity page visit, or Checkout Add or Edit Credit
     * Card page visit analytics event.
     *
     * @param track_added whether the user is adding (or editing)
     * @param isCheckout whether this is launched from checkout
     */
    private void doActivityVisitTracking(boolean track_added, boolean isCheckout) {
        // Adding from checkout gives page type "checkoutaddcreditcard" and a checkout breadcrumb;
        // outside checkout the type stays "myaccount" with a "My Account" breadcrumb.
        try {
            String pageName = track_added? "Add Credit Card" : TRACKING_EDIT_CREDIT_CARD;
            String pageType = "myaccount";

            OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            if (isCheckout) {
                pageName = TrackingManager.createPageNameBreadCrumb("checkout", pageName);
                pageType = track_added? "checkoutaddcreditcard"
                        : "checkouteditcreditcard";
            } else {
                pageName = TrackingManager.createPageNameBreadCrumb("My Account", pageName);
            }

            omnitureEvent.setPageName(pageName);
            omnitureEvent.setPageType(pageType);
            omnitureEvent.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(omnitureEvent);
        } catch(Exception e)  {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
}

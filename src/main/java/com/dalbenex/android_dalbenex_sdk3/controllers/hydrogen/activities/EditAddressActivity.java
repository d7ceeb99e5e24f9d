/*
 * Runs a screen for adding or editing one address, with its state kept in an AddressViewModel.
 * onCreate wires the input fields to validators and view-model setters, then observes the view
 * model's DisplayAddress LiveData and redraws the form from each emission. Intent extras tell the
 * view model which address to load and whether the screen is part of checkout. Save and delete
 * taps show a progress dimmer and hand off to the view model. The observer reports the outcome by
 * finishing with a result or showing an error snackbar.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.AdapterView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.callbacks.CountryOrStateItemSelectedListenerFunc;
import com.dalbenex.android_dalbenex_sdk3.callbacks.IdempotentFocusListenerWithValidity;
import com.dalbenex.android_dalbenex_sdk3.callbacks.IdempotentTextWatcherWithValidity;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressType;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.AddressView;
import com.dalbenex.android_dalbenex_sdk3.viewModels.AddressViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.EditTextViewUpdater;
import com.dalbenex.android_dalbenex_sdk3.viewModels.IdempotentUpdater;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ViewUpdater;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAddress;
import com.dalbenex.android_dalbenex_sdk3.viewModels.verifiers.AddressVerifierProvider;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;

public class EditAddressActivity extends ReadAddressFromContactsBaseActivity {
    /**
     * Log tag used only by the two analytics helpers when tracking fails.
     */
    private static final String TAG = "EditAddressActivity";

    /**
     * Obtained through ViewModelProviders, so it is scoped to this activity and survives
     * configuration changes; every listener built in initListeners writes into it.
     */
    private AddressViewModel addressViewModel;

    private AddressView addressView;
    private DalbenexButton saveButton;

    /**
     * The order matters: listeners are attached before the observer is registered and before the
     * intent is read, so the first data the view model emits already has live validators around
     * it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getToolbar().setTitle(getResources().getString(R.string.dalbenex_address_activity));
        addActivityLayout(R.layout.dalbenex_layout_edit_address_activity);

        addressViewModel = ViewModelProviders.of(this).get(AddressViewModel.class);

        addressView = findViewById(R.id.address_view);
        saveButton = findViewById(R.id.save_button);

        addressView.setNameFieldShown(true);
        addressView.setDefaultBillingShippingShown(true);
        // Starts disabled; only the observer re-enables it, from DisplayAddress.isValid(), once an
        // address is present.
        saveButton.setEnabled(false);
        initListeners();

        // Bound to this activity's lifecycle, so updates are delivered only while it is active and
        // stop after it is destroyed.
        addressViewModel.getAddressData().observe(this, new Observer<DisplayAddress>() {
            @Override
            public void onChanged(@Nullable DisplayAddress displayAddress) {
                if (displayAddress != null) {
                    // Country and state lists are loaded into the spinners before the address is
                    // shown, so the later setState/setCountry calls look up names among items that
                    // are already there.
                    if (displayAddress.getCountries() != null) {
                        addressView.initCountrySpinner(displayAddress.getCountries());
                    }
                    if (displayAddress.getStates() != null) {
                        addressView.updateStateSpinner(displayAddress.getStates());
                    }

                    if (displayAddress.getAddress() != null) {
                        addressView.displayAddress(displayAddress.getAddress());
                        addressView.setDefaultBillingOrShipping(AddressType.BILLING, displayAddress.getAddress().isDefaultBilling());
                        addressView.setDefaultBillingOrShipping(AddressType.SHIPPING, displayAddress.getAddress().isDefaultShipping());
                        saveButton.setEnabled(displayAddress.isValid());
                        addressView.setState(displayAddress.getAddress().getStateName());
                        addressView.setCountry(displayAddress.getAddress().getCountryName());
                    }
                    // LOADING shows the dimmer. SAVED and DELETED close the screen. ERROR shows a
                    // snackbar. Any other state only hides the dimmer.
                    switch (displayAddress.getState()) {
                        case LOADING:
                            showOrHideDimmerWithProgressBarOnUIThread(true);
                            break;
                        case SAVED:
                        case DELETED:
                            // Returns the address name to the caller under
                            // CURRENT_SELECTED_ADDRESS with RESULT_OK, for both a save and a
                            // delete.
                            Intent data = new Intent();
                            data.putExtra("CURRENT_SELECTED_ADDRESS", displayAddress.getAddress().getAddressName());
                            setResult(RESULT_OK, data);
                            showOrHideDimmerWithProgressBarOnUIThread(false);
                            finish();
                            break;
                        case ERROR:
                            showErrorSnackbarAndHideProgressBarOnUIThread(displayAddress.getErrorMessage(), null);
                            break;
                        default:
                            showOrHideDimmerWithProgressBarOnUIThread(false);
                    }
                }
            }
        });

        if (getIntent() != null) {
            // A missing IS_CHECKOUT extra counts as false. A missing ADDRESS_ID comes through
            // getStringExtra as null.
            addressViewModel.setIsCheckout(getIntent().getBooleanExtra("IS_CHECKOUT",
                    false));

            addressViewModel.initializeAddressWithName(getIntent().getStringExtra("ADDRESS_ID"));
        }

        // Checked after the intent is read, because isCheckout is only set by the call above.
        if (addressViewModel.isCheckout()) {
            getToolbar().showBackIcon();
        }

        // Runs last so the page name reflects both the checkout flag and the address id that were
        // just applied.
        doActivityVisitTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        // An address being edited shows the discard icon, which initListeners wires to
        // deleteAddress. A new address hides every toolbar icon.
        if (addressViewModel.isAddressBeingEdited()) {
            getToolbar().showDiscardIcon();
        } else {
            getToolbar().hideAllIcons();
        }
    }

    private void initListeners() {
        // One provider supplies a verifier per field, and each field's text watcher and focus
        // listener are built from the same kind of verifier.
        AddressVerifierProvider verifierProvider = new AddressVerifierProvider();

        //Add text watchers
        addTextWatcherToLayout(addressView.getAddressOneLayout(), addressView.getAddressOneEditText(),
                verifierProvider.getAddress1Verifier(), addressViewModel.getAddressOneSetter());
        addTextWatcherToLayout(addressView.getAddressTwoLayout(), addressView.getAddressTwoEditText(),
                verifierProvider.getAddress2Verifier(), addressViewModel.getAddressTwoSetter());
        addTextWatcherToLayout(addressView.getFirstNameLayout(), addressView.getFirstNameEditText(),
                verifierProvider.getFirstNameVerifier(), addressViewModel.getFirstNameSetter());
        addTextWatcherToLayout(addressView.getLastNameLayout(), addressView.getLastNameEditText(),
                verifierProvider.getLastNameVerifier(), addressViewModel.getLastNameSetter());
        addTextWatcherToLayout(addressView.getEmailAddressLayout(), addressView.getEmailAddressEditText(),
                verifierProvider.getEmailVerifier(), addressViewModel.getEmailSetter());
        addTextWatcherToLayout(addressView.getCityLayout(), addressView.getCityEditText(),
                verifierProvider.getCityVerifier(), addressViewModel.getCitySetter());
        addTextWatcherToLayout(addressView.getPhoneLayout(), addressView.getPhoneEditText(),
                verifierProvider.getPhoneVerifier(), addressViewModel.getPhoneSetter());

        // This verifier reads the country through the view model's accessor, so its result depends
        // on the country selected at the moment it runs. The postal-code text watcher, the focus
        // listener and the country spinner all share this single instance.
        final Verifier postalCodeVerifier = verifierProvider.getPostalCodeVerifier(addressViewModel.getCountryIdempotentAccessor().getCountryAccessor());

        addTextWatcherToLayout(addressView.getPostalCodeLayout(), addressView.getPostalCodeEditText(),
                postalCodeVerifier, addressViewModel.getPostalCodeSetter());

        //Add focus listeners
        addFocusListenerToLayout(addressView.getAddressOneLayout(), addressView.getAddressOneEditText(),
                verifierProvider.getAddress1Verifier());
        addFocusListenerToLayout(addressView.getAddressTwoLayout(), addressView.getAddressTwoEditText(),
                verifierProvider.getAddress2Verifier());
        addFocusListenerToLayout(addressView.getFirstNameLayout(), addressView.getFirstNameEditText(),
                verifierProvider.getFirstNameVerifier());
        addFocusListenerToLayout(addressView.getLastNameLayout(), addressView.getLastNameEditText(),
                verifierProvider.getLastNameVerifier());
        addFocusListenerToLayout(addressView.getEmailAddressLayout(), addressView.getEmailAddressEditText(),
                verifierProvider.getEmailVerifier());
        addFocusListenerToLayout(addressView.getCityLayout(), addressView.getCityEditText(),
                verifierProvider.getCityVerifier());
        addFocusListenerToLayout(addressView.getPhoneLayout(), addressView.getPhoneEditText(),
                verifierProvider.getPhoneVerifier());
        addFocusListenerToLayout(addressView.getPostalCodeLayout(), addressView.getPostalCodeEditText(),
                postalCodeVerifier);

        //Default billing/shipping check changed listeners
        addressView.getDefaultBilling().setOnCheckedChangeListener(new AddressViewModel.AddressCheckChangedListener(
                addressViewModel.getIsDefaultBillingSetter()));
        addressView.getDefaultShipping().setOnCheckedChangeListener(new AddressViewModel.AddressCheckChangedListener(
                addressViewModel.getIsDefaultShippingSetter()));

        //Spinner item listeners
        addressView.getCountrySpinner().setOnItemSelectedListener(new CountryOrStateItemSelectedListenerFunc(addressViewModel.getCountryIdempotentAccessor(),
                new CountryOrStateItemSelectedListenerFunc.ItemGetter() {
                    @Override
                    public String getItemAtPositionAsString(AdapterView parent, int i) {
                        // Assumes the spinner adapter holds Country objects; any other item type
                        // throws ClassCastException.
                        return ((Country) parent.getItemAtPosition(i)).getCountryName();
                    }
                },
                new CountryOrStateItemSelectedListenerFunc.ZipCodeValidityUpdater() {
                    @Override
                    public void updateZipValidityDecoration() {
                        // Picking a country does not change the postal-code text, so the text
                        // watcher never fires. This re-runs the country-dependent verifier on the
                        // current text and updates the postal-code decoration right away, for
                        // example when an existing code stops matching the new country.
                        EditTextViewUpdater viewUpdater = addressViewModel.getNewEditTextViewUpdater(addressView.getPostalCodeLayout());
                        viewUpdater.onGetNewValidity(postalCodeVerifier.verify(addressView.getPostalCodeEditText().getText().toString()));
                    }
                }));
        addressView.getStateSpinner().setOnItemSelectedListener(new CountryOrStateItemSelectedListenerFunc(addressViewModel.getStateSetter(),
                new CountryOrStateItemSelectedListenerFunc.ItemGetter() {
                    @Override
                    public String getItemAtPositionAsString(AdapterView parent, int i) {
                        // Assumes the spinner adapter holds State objects.
                        return ((State) parent.getItemAtPosition(i)).getStateName();
                    }
                },
                new CountryOrStateItemSelectedListenerFunc.ZipCodeValidityUpdater() {
                    // Changing the state does not affect postal-code validity, so nothing is
                    // re-checked here.
                    @Override
                    public void updateZipValidityDecoration() {
                    }
                }));

        //Read from Contacts Listener
        addressView.enableGetAddressFromContacts(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the contacts flow from the base activity; the chosen contact comes back
                // through getAddressFromContact.
                requestReadContactPermission();
            }
        });

        //Save button
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress();
            }
        });

        //Delete Address
        getToolbar().setupDiscardIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAddress();
            }
        });
    }

    /**
     * The dimmer is shown directly, because click handlers already run on the UI thread. It is
     * hidden later by the observer when the view model reports SAVED, ERROR or another state.
     */
    private void saveAddress() {
        showOrHideDimmerWithProgressBar(true);
        addressViewModel.onSaveTapped();
        // Tracking is fired on every save tap, whether or not the save later succeeds.
        doEventTracking();
    }

    /**
     * Same dimmer handling as saveAddress, but no event is tracked.
     */
    private void deleteAddress() {
        showOrHideDimmerWithProgressBar(true);
        addressViewModel.onDeleteTapped();
    }

    private void addTextWatcherToLayout(TextInputLayout layout, TextInputEditText editText, Verifier<String> verifier,
                                        IdempotentUpdater<String> updaterIfTextVerified) {

        // Each field gets its own updater bound to its own layout, so the validity decoration of
        // one field never touches another.
        EditTextViewUpdater viewUpdater = addressViewModel.getNewEditTextViewUpdater(layout);


        // The watcher receives the verifier, the view updater and the view-model setter for this
        // field together.
        IdempotentTextWatcherWithValidity textWatcher = new IdempotentTextWatcherWithValidity(verifier, viewUpdater, updaterIfTextVerified);

        // Adds to any watchers already on the field rather than replacing them.
        editText.addTextChangedListener(textWatcher);
    }

    private void addFocusListenerToLayout(TextInputLayout layout, TextInputEditText editText, Verifier<String> verifier) {

        // Focus listeners use a layout-level ViewUpdater, unlike the EditTextViewUpdater given to
        // the text watchers.
        ViewUpdater viewUpdater = addressViewModel.getNewLayoutViewUpdater(layout);

        IdempotentFocusListenerWithValidity focusListener = new IdempotentFocusListenerWithValidity(verifier, viewUpdater);
        editText.setOnFocusChangeListener(focusListener);
    }

    @Override
    public void getAddressFromContact(Uri data) {
        // Called by the base activity with the picked contact's Uri; reading the contact and
        // filling the fields is left to the view model, whose next emission redraws the form.
        addressViewModel.getAddressFromContact(data);
    }


    /* ---- OMNITURE METHODS  ---- */
    private void doActivityVisitTracking() {
        // Any exception from building or sending the event is caught and logged at verbose level,
        // so analytics can never break screen creation.
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);

            // Example: opening an existing address outside checkout builds the breadcrumb from "My
            // Account" and "Edit Address".
            event.setPageName(TrackingManager.createPageNameBreadCrumb(addressViewModel.isCheckout() ? "checkout" :
                            "My Account",
                    addressViewModel.isAddressBeingEdited() ? "Edit Address" : "add address"));

            TrackingManager.track(event);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    private void doEventTracking(){
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            String pageName;
            String events;
            // The first crumb is always "checkout", even outside checkout; only pageType below
            // follows isCheckout.
            if (addressViewModel.isAddressBeingEdited()) {
                pageName = TrackingManager.createPageNameBreadCrumb("checkout", "Edit Address");
                events = TrackingStrings.STANDARD_TRACKING_EVENTS_30_15;
            } else {
                pageName = TrackingManager.createPageNameBreadCrumb("checkout", "address");
                // A new address adds ",event9" to the standard events. For example, adding an
                // address from the account area sends the page name from ("checkout", "address"),
                // these extended events and page type "myaccount".
                events = TrackingStrings.STANDARD_TRACKING_EVENTS_30_15 + ",event9";
            }
            String pageType = addressViewModel.isCheckout() ? "checkoutaddressinfo" : "myaccount";

            event.setPageName(pageName);
            event.setPageType(pageType);
            event.setEvents(events);

            TrackingManager.track(event);
        } catch (Exception e) {
            // Failures are swallowed as in doActivityVisitTracking, so the save already started in
            // saveAddress is not affected.
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
    /* ---- END OMNITURE METHODS  ---- */
}

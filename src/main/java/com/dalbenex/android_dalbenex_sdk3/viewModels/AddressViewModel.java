/*
 * Holds one address being added or edited, together with the country and state lists for it, and
 * publishes every change as a fresh DisplayAddress snapshot through a LiveData. getAddressData
 * creates the LiveData and starts the country fetch, while initializeAddressWithName finds or
 * creates the address on the executor; the two can finish in either order and meet in
 * loadStatesAndPostAddress under this object's lock. Field updaters write into the shared address
 * and repost a READY snapshot, and save, delete and contact import post LOADING, then SAVED,
 * DELETED, READY or ERROR from the data manager's callbacks. getAddressData must be called before
 * any method that posts, since it alone creates addressLiveData.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.TextInputLayout;
import android.widget.CompoundButton;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAddress;

import java.util.List;

public class AddressViewModel extends ViewModel {

    @NonNull
    private final AddressFusedDataManager addressFusedDataManager;
    /**
     * Runs the address lookup submitted by initializeAddressWithName.
     */
    private final DalbenexThreadExecutor threadExecutor;

    /**
     * Created lazily by getAddressData and never replaced afterwards; updates go through
     * postValue, which LiveData accepts from any thread, because many of them come from data
     * manager callbacks.
     */
    private MutableLiveData<DisplayAddress> addressLiveData;

    /**
     * Null until the executor task in initializeAddressWithName runs, and the accessors treat null
     * as not loaded yet; getAddressFromContact swaps in a different instance.
     */
    private Address addressBeingUpdated;
    /**
     * Null until the countries callback stores the fetched list; a non-null value is one of the
     * three conditions for READY.
     */
    private List<Country> currentCountryList;
    /**
     * Reloaded whenever the address or its country changes, so it matches the address's current
     * country.
     */
    private List<State> currentStateList;
    /**
     * isNewAddress becomes true only when no address was found by name and a blank one was
     * created; it picks the API call used on save. isCheckout is only stored and returned here.
     */
    private boolean isNewAddress, isCheckout;
    private Drawable greenCheckMarkIcon;
    private Drawable greyCheckMarkIcon;

    /**
     * Uses the shared singleton data manager and executor.
     */
    public AddressViewModel() {
        this(AddressFusedDataManager.getInstance(), DalbenexThreadExecutor.getInstance());
    }

    @VisibleForTesting
    AddressViewModel(final @NonNull AddressFusedDataManager addressFusedDataManager, DalbenexThreadExecutor threadExecutor) {
        this.addressFusedDataManager = addressFusedDataManager;
        this.threadExecutor = threadExecutor;
    }

    public LiveData<DisplayAddress> getAddressData() {
        // The null check makes the country fetch start once per view model; every later call
        // returns the same LiveData instance.
        if(addressLiveData == null) {
            addressLiveData = new MutableLiveData<>();

            getCountriesAndStates();
        }

        return addressLiveData;
    }

    //Obtains the list of Countries and States
    @VisibleForTesting
    void getCountriesAndStates() {
        // The countries result is stored under this object's lock, the same monitor used by
        // initializeAddressWithName and its executor task, so storing the list and checking
        // readiness cannot interleave with the address being set.
        addressFusedDataManager.getCountries(new DataManagerCallback<List<Country>>() {
            @Override
            public void onBackgroundTasksComplete(List<Country> object) {
                synchronized (AddressViewModel.this) {
                    currentCountryList = object;
                    loadStatesAndPostAddress();
                }
            }

            @Override
            public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                // The error snapshot carries whatever address and lists exist at that moment, with
                // state ERROR and the given message.
                addressLiveData.postValue(getNewDisplayAddressWithError(errorMessage));
            }
        });
    }

    /**
     * The screen is READY only once the address, the countries and the states are all present. The
     * countries load and initializeAddressWithName can finish in either order, so each one gets the
     * states for the address's country once both are there, then posts. Both call it holding this
     * view model's lock.
     */
    private void loadStatesAndPostAddress() {
        // States are fetched only once both the address and the countries are present and the
        // address has a non-blank country; otherwise currentStateList is left as it was. Example:
        // countries arrive first with the address still null, so LOADING is posted; when the
        // executor task later sets an address whose country is filled, the states are fetched and
        // READY is posted.
        if(addressBeingUpdated != null && currentCountryList != null && !StringUtils.isBlank(addressBeingUpdated.getCountryName())) {
            currentStateList = addressFusedDataManager.getStatesForCountry(addressBeingUpdated.getCountryName());
        }

        // A new blank Address has no country, so states stay null and LOADING is posted until a
        // country is chosen through the country accessor.
        final DisplayAddress newAddress = getNewDisplayAddressWithDisplayState(
                addressBeingUpdated != null && currentCountryList != null && currentStateList != null ? //We are ready to show data
                        DisplayAddress.DisplayState.READY : DisplayAddress.DisplayState.LOADING);

        // A LOADING snapshot is posted too, so observers see each partial step.
        addressLiveData.postValue(newAddress);
    }

    /**
     * Builds a snapshot from the current fields, with validity taken from isAddressValid on the
     * current address and no error message.
     */
    private DisplayAddress getNewDisplayAddressWithDisplayState(DisplayAddress.DisplayState displayState) {
        return new DisplayAddress(addressBeingUpdated, currentCountryList, currentStateList, addressFusedDataManager.isAddressValid(addressBeingUpdated), displayState, null);
    }

    /**
     * Same snapshot as above, but with state ERROR and the given message.
     */
    private DisplayAddress getNewDisplayAddressWithError(String errorMessage) {
        return new DisplayAddress(addressBeingUpdated, currentCountryList, currentStateList, addressFusedDataManager.isAddressValid(addressBeingUpdated), DisplayAddress.DisplayState.ERROR, errorMessage);
    }

    /**
     * The null check is synchronized here. The address itself is assigned later, on the executor
     * thread, under the same lock.
     */
    public synchronized void initializeAddressWithName(final @Nullable String name) {
        // Once an address has been set, later calls do nothing, so a found or edited address is
        // not reloaded.
        if(addressBeingUpdated == null) {//We havent set it yet, so do it now
            threadExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    synchronized (AddressViewModel.this) {
                        // A null or blank name skips the lookup; a lookup that finds nothing
                        // leaves the field null and falls through to the default.
                        if(!StringUtils.isBlank(name)) {
                            //Let's try and load the address with this name
                            addressBeingUpdated = addressFusedDataManager.findAddressByName(name);
                        }

                        // Reached both when no name was given and when the lookup failed; marking
                        // the address new sends a later save to confirmOrAddAddressOnApi instead
                        // of saveModifiedAddress.
                        if(addressBeingUpdated == null) {//We havent found the address, or we havent passed in a name
                            addressBeingUpdated = new Address(); //Add a default Address
                            isNewAddress = true;
                        }
                        // Called while still holding the lock, as loadStatesAndPostAddress
                        // expects.
                        loadStatesAndPostAddress();
                    }
                }
            });
        }
    }

    /**
     * Also returns true before the executor task has run, because isNewAddress starts out false.
     */
    public boolean isAddressBeingEdited() {
        return !isNewAddress;
    }

    public void setIsCheckout(boolean isCheckout) {
        this.isCheckout = isCheckout;
    }

    public boolean isCheckout() {
        return isCheckout;
    }

    public void onSaveTapped() {
        // An invalid address posts nothing and starts no request, so the screen stays in its
        // current state.
        if(addressFusedDataManager.isAddressValid(addressBeingUpdated)) {
            addressLiveData.postValue(getNewDisplayAddressWithDisplayState(DisplayAddress.DisplayState.LOADING));

            // Shared by both branches: success posts SAVED, failure posts ERROR with the message.
            final DataManagerCallback addressDataManagerCallback = new DataManagerCallback() {
                @Override
                public void onBackgroundTasksComplete(Object object) {
                    addressLiveData.postValue(getNewDisplayAddressWithDisplayState(DisplayAddress.DisplayState.SAVED));
                }

                @Override
                public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                    addressLiveData.postValue(getNewDisplayAddressWithError(errorMessage));
                }
            };

            // Addresses found by name or imported from a contact are saved as modifications; only
            // a freshly created default address goes through confirmOrAddAddressOnApi.
            if(!isNewAddress) //We were editing
            {
                addressFusedDataManager.saveModifiedAddress(addressBeingUpdated, addressDataManagerCallback);
            }
            else //We were adding
            {
                addressFusedDataManager.confirmOrAddAddressOnApi(addressBeingUpdated, addressDataManagerCallback);
            }
        }
    }

    public void onDeleteTapped()
    {
        // Unlike save, delete runs without a validity check and posts LOADING straight away.
        addressLiveData.postValue(getNewDisplayAddressWithDisplayState(DisplayAddress.DisplayState.LOADING));

        addressFusedDataManager.deleteAddress(addressBeingUpdated, new DataManagerCallback<String>() {
            @Override
            public void onBackgroundTasksComplete(String object) {
                // The DELETED snapshot still holds the address that was deleted.
                addressLiveData.postValue(getNewDisplayAddressWithDisplayState(DisplayAddress.DisplayState.DELETED));
            }

            @Override
            public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                addressLiveData.postValue(getNewDisplayAddressWithError(errorMessage));
            }
        });
    }

    //The methods below create the setters/getters for the address fields

    public IdempotentUpdater<String> getAddressOneSetter()
    {
        // Each call builds a new updater around an Accessor for one field; reads return an empty
        // string and writes are dropped while the address is still null, and the updater reposts
        // READY after a write.
        return new IdempotentAddressUpdater<>(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getAddress1() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setAddress1(value);
                }
            }
        });
    }

    /**
     * Same pattern as getAddressOneSetter, for the second address line.
     */
    public IdempotentUpdater<String> getAddressTwoSetter()
    {
        return new IdempotentAddressUpdater<>(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getAddress2() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setAddress2(value);
                }
            }
        });
    }

    /**
     * Same pattern, for the city name.
     */
    public IdempotentUpdater<String> getCitySetter()
    {
        return new IdempotentAddressUpdater<>(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getCityName() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setCityName(value);
                }
            }
        });
    }

    /**
     * Same pattern, for the first name.
     */
    public IdempotentUpdater<String> getFirstNameSetter()
    {
        return new IdempotentAddressUpdater<>(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getFirstName() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setFirstName(value);
                }
            }
        });
    }

    /**
     * Same pattern, for the email.
     */
    public IdempotentUpdater<String> getEmailSetter()
    {
        return new IdempotentAddressUpdater<>(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getEmail() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setEmail(value);
                }
            }
        });
    }

    /**
     * Same pattern, for the phone number.
     */
    public IdempotentUpdater<String> getPhoneSetter()
    {
        return new IdempotentAddressUpdater<>(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getPhoneNumber() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setPhoneNumber(value);
                }
            }
        });
    }

    /**
     * Same pattern, for the last name.
     */
    public IdempotentUpdater<String> getLastNameSetter()
    {
        return new IdempotentAddressUpdater<>(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getLastName() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setLastName(value);
                }
            }
        });
    }

    /**
     * Same pattern, for the postal code, stored as the zip.
     */
    public IdempotentUpdater<String> getPostalCodeSetter()
    {
        return new IdempotentAddressUpdater<>(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getZip() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setZip(value);
                }
            }
        });
    }

    public CountryOnAddressIdempotentAccessor getCountryIdempotentAccessor() {
        // The country gets its own updater subclass, because a country change also has to reload
        // the state list.
        return new CountryOnAddressIdempotentAccessor(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getCountryName() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null) //The base class will take care of updating the view
                {
                    addressBeingUpdated.setCountryName(value);
                }
            }
        });
    }

    /**
     * Does not reload anything; the state list depends only on the country.
     */
    public IdempotentUpdater<String> getStateSetter()
    {
        return new IdempotentAddressUpdater<>(new Accessor<String>() {

            @Override
            public String getValue() {
                return addressBeingUpdated != null ? addressBeingUpdated.getStateName() : "";
            }

            @Override
            public void setValue(String value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setStateName(value);
                }
            }
        });
    }

    public IdempotentUpdater<Boolean> getIsDefaultShippingSetter()
    {
        return new IdempotentAddressUpdater<>(new Accessor<Boolean>() {

            @Override
            public Boolean getValue() {
                // Reads as false while the address is still null.
                return addressBeingUpdated != null && addressBeingUpdated.isDefaultShipping();
            }

            @Override
            public void setValue(Boolean value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setDefaultShipping(value);
                }
            }
        });
    }

    /**
     * Same as the default shipping setter, for the default billing flag.
     */
    public IdempotentUpdater<Boolean> getIsDefaultBillingSetter() {
        return new IdempotentAddressUpdater<>(new Accessor<Boolean>() {

            @Override
            public Boolean getValue() {
                return addressBeingUpdated != null && addressBeingUpdated.isDefaultBilling();
            }

            @Override
            public void setValue(Boolean value) {
                if(addressBeingUpdated != null)
                {
                    addressBeingUpdated.setDefaultBilling(value);
                }
            }
        });
    }

    public EditTextViewUpdater getNewEditTextViewUpdater(TextInputLayout textInputLayout) {
        return new EditTextViewUpdater(textInputLayout);
    }

    public ViewUpdater getNewLayoutViewUpdater(TextInputLayout textInputLayout) {
        // The layout's tag is cast to String, so it must hold a String or null when this is
        // called.
        return new TextLayoutViewUpdater(textInputLayout, (String)textInputLayout.getTag());
    }

    public void getAddressFromContact(Uri contactUri) {
        // Passes the current address and country list along; on success the returned address
        // replaces the current one, the states for its country are reloaded and READY is posted.
        // isNewAddress is left unchanged, so a later save keeps the path chosen at initialization.
        addressFusedDataManager.getAddressFromContact(addressBeingUpdated, contactUri, currentCountryList, new DataManagerCallback<Address>() {
            @Override
            public void onBackgroundTasksComplete(Address object) {
                addressBeingUpdated = object;
                currentStateList = addressFusedDataManager.getStatesForCountry(addressBeingUpdated.getCountryName());
                addressLiveData.postValue(getNewDisplayAddressWithDisplayState(DisplayAddress.DisplayState.READY));
            }

            @Override
            public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                addressLiveData.postValue(getNewDisplayAddressWithError(errorMessage));
            }
        });
    }

    /**
     * Accessor for the country field that also refreshes the state list before the view is
     * updated.
     */
    public class CountryOnAddressIdempotentAccessor extends IdempotentAddressUpdater<String> {

        private final Accessor<String> countryAccessor;

        CountryOnAddressIdempotentAccessor(final Accessor<String> accessor) {
            super(accessor);
            this.countryAccessor = accessor;
        }

        //Override the method so we can update the states
        @Override
        public void setValueIfChanged(final String value) {
            // Runs when the country differs from the current one, or when no state list exists
            // yet, even for the same value. Example: the address holds country A with states still
            // null, and choosing A again still loads A's states. The value must be non-null,
            // because equals is called on it.
            if(!value.equals(accessor.getValue()) || currentStateList == null) { //The value was different
                // States are loaded before the address changes and before onValueSet posts, so the
                // READY snapshot already pairs the new country with its states.
                currentStateList = addressFusedDataManager.getStatesForCountry(value);

                accessor.setValue(value);
                this.onValueSet();
            }
        }

        /**
         * Returns the same accessor passed to the constructor.
         */
        public Accessor<String> getCountryAccessor() {
            return countryAccessor;
        }
    }

    /**
     * Inner rather than static, so onValueSet can reach this view model's addressLiveData and
     * current fields.
     */
    public class IdempotentAddressUpdater<T> extends IdempotentUpdater<T> {

        public IdempotentAddressUpdater(final Accessor<T> accessor) {
            super(accessor);
        }

        //Override the method so we can update the view
        @Override
        public void onValueSet() {
            // Posts READY whenever it runs, even if the countries or states have not loaded yet.
            addressLiveData.postValue(getNewDisplayAddressWithDisplayState(DisplayAddress.DisplayState.READY));
        }
    }

    /**
     * Static, so it holds no reference to the view model beyond the updater it wraps.
     */
    public static class AddressCheckChangedListener implements CompoundButton.OnCheckedChangeListener {
        private final IdempotentUpdater<Boolean> setter;

        public AddressCheckChangedListener(IdempotentUpdater<Boolean> setter) {
            this.setter = setter;
        }

        @Override
        public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
            // Passes the new checked state to the updater, boxed as a Boolean.
            setter.setValueIfChanged(isChecked);
        }
    }
}

/*
 * Turns saved addresses into display rows for an address list screen and publishes them, along
 * with navigation events, through lazily created LiveData. getAddresses asks the address manager
 * for data and posts the converted list in a LOADING, READY or ERROR state, keeping the latest
 * converted list in displayAddressList so each posted object carries it. Two flags set by the
 * caller steer clicks: in credit-card picking mode a click emits the chosen address name,
 * otherwise a navigation event carrying isCheckout is posted. Each LiveData getter must run before
 * any method that posts to that LiveData.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAddressList;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAddressListAddress;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAddressNavigation;

import java.util.ArrayList;
import java.util.List;

public class AddressListViewModel extends AndroidViewModel {

    /**
     * Flags set by the caller: isCheckout is copied into each navigation event, and
     * pickAddressFromCreditCardActivity decides the click route.
     */
    private boolean isCheckout;
    private boolean pickAddressFromCreditCardActivity;
    private MutableLiveData<String> fromCreditCardChooseAddressLiveData;
    private final AddressFusedDataManager addressFusedDataManager;
    /**
     * Latest converted list, reused in the error case so a failure still shows what was loaded
     * before.
     */
    private List<DisplayAddressListAddress> displayAddressList;
    private MutableLiveData<DisplayAddressList> addressListLiveData;
    private MutableLiveData<ObservableEventWrapper<DisplayAddressNavigation>> chooseAddressLiveData;

    public AddressListViewModel(Application application) {
        this(application, AddressFusedDataManager.getInstance());
    }

    public AddressListViewModel(Application application, AddressFusedDataManager addressFusedDataManager) {
        super(application);
        this.addressFusedDataManager = addressFusedDataManager;
    }

    public LiveData<DisplayAddressList> getAddressListLiveData() {
        if (addressListLiveData == null) {
            addressListLiveData = new MutableLiveData<>();
        }
        return addressListLiveData;
    }

    public LiveData<String> getFromCreditCardChooseAddressLiveData() {
        if (fromCreditCardChooseAddressLiveData == null) {
            fromCreditCardChooseAddressLiveData = new MutableLiveData<>();
        }
        return fromCreditCardChooseAddressLiveData;
    }

    public LiveData<ObservableEventWrapper<DisplayAddressNavigation>> getChooseAddressLiveData() {
        if (chooseAddressLiveData == null) {
            chooseAddressLiveData = new MutableLiveData<>();
        }
        return chooseAddressLiveData;
    }

    /**
     * Builds the row text from two format resources, the name with the street lines and then the
     * country with a city, state, zip line. For example city Springfield, state IL and zip 62701
     * give Springfield, IL, 62701; null parts appear as the text null through string
     * concatenation.
     */
    DisplayAddressListAddress getDisplayAddressFromAddress(Address address) {
        StringBuilder addressTextBuilder = new StringBuilder();

        // A missing or empty second street line is left out together with its line break.
        if (address.getAddress2() == null || StringUtils.isEmpty(address.getAddress2())) {
            addressTextBuilder.append(address.getAddress1());
        } else {
            addressTextBuilder.append(address.getAddress1());
            addressTextBuilder.append("\n");
            addressTextBuilder.append(address.getAddress2());
        }

        String addressText = addressTextBuilder.toString();

        String name = address.getFirstName() + " " + address.getLastName();

        StringBuilder combinedString = new StringBuilder(getApplication().getResources().getString(
                R.string.dalbenex_address_name_appended,
                name,
                addressText
        ));

        String cityStateZip = address.getCityName() + ", "
                + address.getStateName() + ", " + address.getZip();

		StringBuilder stringBuilder = new StringBuilder(getApplication().getResources()
                .getString(R.string.dalbenex_address_list_address_country_city_state_zip, address.getCountryName(), cityStateZip));

        // The country line is appended directly after the name-and-street text, with no separator
        // added here.
        String formattedAddressText = combinedString
                .append(stringBuilder).toString();

		// The default billing and shipping flags and the address name pass through unchanged; the
		// click handlers identify the address by that name.
		return new DisplayAddressListAddress(
		    address.isDefaultBilling(),
            address.isDefaultShipping(),
            address.getAddressName(),
            formattedAddressText
        );
    }

    public void onReturnFromPickAddressFromCreditCardActivity(@Nullable String addressName) {

        // Always reloads the list first, which posts to addressListLiveData, so
        // getAddressListLiveData must have been called.
        getAddresses();

        // The name is emitted only when it is non-empty, the manager still finds an address by it,
        // and picking mode is on; in every other case nothing is emitted.
        if (addressName != null
                && !addressName.isEmpty()
                && addressFusedDataManager.findAddressByName(addressName) != null) {
            if (pickAddressFromCreditCardActivity) {
	            // setValue delivers at once and must run on the main thread, unlike the postValue
	            // calls in getAddresses; getFromCreditCardChooseAddressLiveData must have created
	            // this LiveData.
	            fromCreditCardChooseAddressLiveData.setValue(addressName);
            }
        }
    }

    public void setPickAddressFromCreditCardActivity(boolean pickAddressFromCreditCardActivity) {
        this.pickAddressFromCreditCardActivity = pickAddressFromCreditCardActivity;
    }

    public boolean isPickingAddressFromCreditCardActivity() {
        return pickAddressFromCreditCardActivity;
    }

    public void setIsCheckout(boolean isCheckout) {
        this.isCheckout = isCheckout;
    }

    public boolean isCheckout() {
        return isCheckout;
    }

    public void onAddressChosen(@Nullable DisplayAddressListAddress chosenItem) {

        DisplayAddressNavigation displayNavObj;
        // A null choice still posts navigation, with a null address name; getChooseAddressLiveData
        // must have been called first.
        if (chosenItem == null) {
            displayNavObj = new DisplayAddressNavigation(isCheckout, null);
        } else {
            displayNavObj = new DisplayAddressNavigation(
                    isCheckout,
                    chosenItem.getAddressName()
            );
        }

        chooseAddressLiveData.setValue(new ObservableEventWrapper<>(displayNavObj));
    }

    private List<DisplayAddressListAddress> convertAddressListToDisplayAddressList(List<Address> addresses) {
        // One display row per address, in the manager's order; an empty input gives an empty list.
        List<DisplayAddressListAddress> displayAddressList = new ArrayList<>();
        for (Address address : addresses) {
            displayAddressList.add(getDisplayAddressFromAddress(address));
        }

        return displayAddressList;
    }

    public void onDisplayAddressClicked(DisplayAddressListAddress address) {
        // In picking mode the click goes through the reload-and-check path with the row's name;
        // otherwise it becomes a navigation event.
        if (isPickingAddressFromCreditCardActivity()) {
            onReturnFromPickAddressFromCreditCardActivity(address.getAddressName());
        } else {
            onAddressChosen(address);
        }
    }

    public void getAddresses() {
        // Each callback replaces displayAddressList before posting, and the builders read that
        // field, so every posted object holds the list from the same callback.
        addressFusedDataManager.getAddressesToDisplay(new DataManagerCallback<List<Address>>() {
            @Override
            public void onInitialData(List<Address> initialData) {
                super.onInitialData(initialData);
                displayAddressList = convertAddressListToDisplayAddressList(initialData);
                // Initial data is shown as LOADING while background work continues;
                // onBackgroundTasksComplete then replaces it with READY.
                addressListLiveData.postValue(getNewDisplayAddressListWithDisplayState(DisplayAddressList.DisplayState.LOADING));
            }

            @Override
            public void onBackgroundTasksComplete(List<Address> completeData) {
                displayAddressList = convertAddressListToDisplayAddressList(completeData);
                addressListLiveData.postValue(getNewDisplayAddressListWithDisplayState(DisplayAddressList.DisplayState.READY));
            }

            @Override
            public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                // An error before any data arrives shows an empty list rather than null; after
                // earlier data, that list is kept and shown with the ERROR state.
                if (displayAddressList == null) {
                    displayAddressList = new ArrayList<>();
                }
                addressListLiveData.postValue(getNewDisplayAddressListWithError(errorMessage));
            }
        });
    }

    private DisplayAddressList getNewDisplayAddressListWithDisplayState(DisplayAddressList.DisplayState  displayState) {
        return new DisplayAddressList(displayAddressList, displayState, null);
    }

    private DisplayAddressList getNewDisplayAddressListWithError(String errorMessage) {
        return new DisplayAddressList(displayAddressList, DisplayAddressList.DisplayState.ERROR, errorMessage);
    }
}

/*
 * Handles a spinner selection for one address field. For COUNTRY, when the chosen country doesn't
 * match the address's current country name, it reloads the state spinner with that country's
 * in-memory states, then passes the country name to the data manager. For STATE it passes the
 * state name when it differs. Both checks compare against the same Address instance that is handed
 * to modifyAddressData.
 */
package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressField;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.AddressView;

public class CountryOrStateItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private static final String TAG = "CountryOrStateItemSelectedListenerCallback";

    private final AddressFusedDataManager addressFusedDataManager;
    private final AddressView addressView;
    private final AddressField field;
    private final Address currentSelectedAddress;


    public CountryOrStateItemSelectedListener(Address currentSelectedAddress, AddressFusedDataManager dataManager, AddressField field, AddressView addressView) {
        this.addressFusedDataManager = dataManager;
        this.field = field;
        this.addressView = addressView;
        // A null address is replaced with an empty one so the getters below don't meet a null
        // object.
        this.currentSelectedAddress = currentSelectedAddress == null ? new Address() : currentSelectedAddress;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (field == AddressField.COUNTRY) {
            final Country country = (Country) parent.getItemAtPosition(position);

            // Spinners fire onItemSelected on first layout too; this match check keeps such a call
            // from reloading the state list and rewriting the address with the country it already
            // has.
            if (!AddressFusedDataManager.doesNameMatchCountry(currentSelectedAddress.getCountryName(), country)) {
                addressView.updateStateSpinner(addressFusedDataManager.getInMemoryStatesThatMatch(country.getCountryId())); //changes the state currently being displayed.

                addressFusedDataManager.modifyAddressData(currentSelectedAddress, country.getCountryName(), field);
            }
        }
        else if (field == AddressField.STATE) {
            final State state = (State) parent.getItemAtPosition(position);

            // A null current state name always counts as a change. state.getStateName() is
            // dereferenced here, so a state without a name throws.
            if (currentSelectedAddress.getStateName() == null || !state.getStateName().equals(currentSelectedAddress.getStateName())) {
                addressFusedDataManager.modifyAddressData(currentSelectedAddress, state.getStateName(), field);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}

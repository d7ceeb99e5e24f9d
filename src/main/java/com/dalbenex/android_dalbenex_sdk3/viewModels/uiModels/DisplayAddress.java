/*
 * Bundles one address with the country and state lists for its editor, a validity flag, a screen
 * state and an error message. All six values are final and set together, so each update of the
 * editor means a new instance.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;

import java.util.List;

public class DisplayAddress {

    private final Address address;
    private final List<Country> countries;
    private final List<State> states;
    /**
     * Stored as passed in; nothing here checks the address against the lists.
     */
    private final boolean isValid;
    private final DisplayState state;
    private final String errorMessage;

    public DisplayAddress(Address address, List<Country> countries, List<State> states,
                          boolean isValid, DisplayState state, String errorMessage) {
        this.address = address;
        this.countries = countries;
        this.states = states;
        this.isValid = isValid;
        this.state = state;
        this.errorMessage = errorMessage;
    }

    public Address getAddress() {
        return address;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public List<State> getStates() {
        return states;
    }

    public boolean isValid() {
        return isValid;
    }

    public DisplayState getState() {
        return state;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * This enum is nested in DisplayAddress and is a different type from the other DisplayState
     * enums in this package. SAVED and DELETED report finished actions, not loading states.
     */
    public enum DisplayState {
        READY,
        LOADING,
        SAVED,
        DELETED,
        ERROR
    }
}

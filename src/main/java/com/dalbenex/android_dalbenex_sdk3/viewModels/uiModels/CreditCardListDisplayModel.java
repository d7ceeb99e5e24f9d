/*
 * Carries what the card-list screen draws: the card rows, a display state and an error message,
 * all set once in the constructor.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import java.util.List;

public class CreditCardListDisplayModel {
    private List<DisplayCreditCardListCard> creditCardsList;
    private String errorMessage;
    private DisplayState displayState;

    /**
     * Argument order is list, state, message, which differs from the field order above.
     */
    public CreditCardListDisplayModel(List<DisplayCreditCardListCard> creditCardsList,
                                      DisplayState displayState, String errorMessage) {
        this.creditCardsList = creditCardsList;
        this.displayState = displayState;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public List<DisplayCreditCardListCard> getCreditCardsList() {
        return creditCardsList;
    }

    public DisplayState getDisplayState() {
        return displayState;
    }

    /**
     * RELOADING lets the screen keep the current list while new data loads, unlike LOADING.
     */
    public enum DisplayState {
        READY,
        LOADING,
        RELOADING,
        ERROR
    }
}

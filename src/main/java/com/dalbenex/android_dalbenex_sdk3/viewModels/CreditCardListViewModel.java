/*
 * Loads the user's saved credit cards, turns each into a display card with a formatted expiration
 * date, and publishes the list with a display state through LiveData. The list lives in
 * creditCardsList, which the manager callbacks and the background reload replace and which every
 * posted display model wraps, so an error keeps showing the last known cards. Navigation events
 * carry a card token and the checkout flag as a Pair, raised directly or from an activity result.
 * The first getCardListData call both creates the list LiveData and starts the fetch, and
 * getCreditCardNavigationData must be called before any navigation is posted.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.Pair;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CreditCard;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexThreadExecutor;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CreditCardListDisplayModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCreditCardListCard;

import java.util.ArrayList;
import java.util.List;

public class CreditCardListViewModel extends AndroidViewModel {
    private CreditCardFusedDataManager creditCardFusedDataManager;
    private MutableLiveData<CreditCardListDisplayModel> creditCardListDisplayModel;
    private MutableLiveData<ObservableEventWrapper<Pair<String, Boolean>>> creditCardNavigation;
    private final DalbenexThreadExecutor threadExecutor;
    private boolean isCheckout;
    private List<DisplayCreditCardListCard> creditCardsList;

    /**
     * Uses the shared manager and executor singletons.
     */
    public CreditCardListViewModel(Application application) {
        this(application, CreditCardFusedDataManager.getInstance(), DalbenexThreadExecutor.getInstance());
    }

    public CreditCardListViewModel(Application application,
                            CreditCardFusedDataManager creditCardFusedDataManager,
                            DalbenexThreadExecutor threadExecutor) {
        super(application);
        this.creditCardFusedDataManager = creditCardFusedDataManager;
        this.threadExecutor = threadExecutor;
    }

    /**
     * The fetch starts only on the first call, while the LiveData is still null; later calls
     * return the same stream without refetching.
     */
    public LiveData<CreditCardListDisplayModel> getCardListData() {
        if (creditCardListDisplayModel == null) {
            creditCardListDisplayModel = new MutableLiveData<>();
            getCreditCards();
        }
        return creditCardListDisplayModel;
    }

    public LiveData<ObservableEventWrapper<Pair<String, Boolean>>> getCreditCardNavigationData() {
        if (creditCardNavigation == null) {
            creditCardNavigation = new MutableLiveData<>();
        }
        return creditCardNavigation;
    }

    /**
     * The month and year are turned into strings with String.valueOf and fed to a format resource,
     * so no padding is added here: month 3 arrives as "3". The default flag, name, last four
     * digits and token are copied across as they are.
     */
    @VisibleForTesting
    DisplayCreditCardListCard getDisplayCreditCardFromCC(CreditCard creditCard) {
        String expirationDate = getApplication()
                .getResources().getString(R.string.dalbenex_expiration_date_format,
                String.valueOf(creditCard.getExpirationMonth()),
                String.valueOf(creditCard.getExpirationYear()));

        return new DisplayCreditCardListCard(creditCard.isDefault(),
                creditCard.getDisplayName(),
                expirationDate,
                creditCard.getLastFourDigits(),
                creditCard.getToken());
    }

    /**
     * Keeps the manager's order and builds a new list each time, so creditCardsList is replaced
     * rather than changed in place.
     */
    @VisibleForTesting
    private List<DisplayCreditCardListCard> convertToDisplayCreditCardList(List<CreditCard> creditCardList) {
        List<DisplayCreditCardListCard> displayCards = new ArrayList<>();
        for (CreditCard creditCard : creditCardList) {
            displayCards.add(getDisplayCreditCardFromCC(creditCard));
        }

        return displayCards;
    }

    /**
     * Initial data is posted as LOADING, so the view can show what the manager already has while
     * its background work runs; completion replaces the list and posts READY.
     */
    @VisibleForTesting
    void getCreditCards() {
        creditCardFusedDataManager.getCreditCards(new DataManagerCallback<List<CreditCard>>() {
            @Override
            public void onInitialData(List<CreditCard> data) {
                super.onInitialData(data);
                creditCardsList = convertToDisplayCreditCardList(data);
                creditCardListDisplayModel.postValue(
                        getNewCreditCardDisplayModel(CreditCardListDisplayModel.DisplayState.LOADING));
            }

            @Override
            public void onBackgroundTasksComplete(List<CreditCard> data) {
                creditCardsList = convertToDisplayCreditCardList(data);
                creditCardListDisplayModel.postValue(
                        getNewCreditCardDisplayModel(CreditCardListDisplayModel.DisplayState.READY));
            }

            // Keeps the previous list if there is one and falls back to an empty list, so the
            // error model never holds a null card list.
            @Override
            public void onError(String message, RetryOnErrorCallback retryOnErrorCallback) {
                if (creditCardsList == null) {
                    creditCardsList = new ArrayList<>();
                }
                creditCardListDisplayModel.postValue(getNewCreditCardDisplayModelWithError(message));
            }
        });
    }

    /**
     * Reads the saved cards on the executor's thread, since getSavedCreditCards returns them
     * synchronously, and posts RELOADING with them; postValue delivers the result to observers on
     * the main thread.
     */
    public void onReloadCards() {
        threadExecutor.submit(new Runnable() {
            @Override
            public void run() {
                creditCardsList = convertToDisplayCreditCardList(creditCardFusedDataManager.getSavedCreditCards());
                creditCardListDisplayModel.postValue(
                        getNewCreditCardDisplayModel(CreditCardListDisplayModel.DisplayState.RELOADING));
            }
        });
    }

    /**
     * The token may be null; observers get it paired with the checkout flag inside a fresh event
     * wrapper.
     */
    public void onCreditCardNavigation(@Nullable String cardToken, Boolean isFromCheckout) {
        creditCardNavigation.postValue(new ObservableEventWrapper<>(new Pair<>(cardToken, isFromCheckout)));
    }

    /**
     * Only a successful result with data counts. The list is reloaded in every such case, while
     * navigation to the returned card also needs checkout mode and a non-empty "selected credit
     * card" extra.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            onReloadCards();
            String creditCardToSelect = data.getStringExtra("selected credit card");
            // Request codes 1 and 2 are the credit card screens launched from checkout
            if ((requestCode == 1 || requestCode == 2) &&
                    isCheckout() && creditCardToSelect != null && !StringUtils.isEmpty(creditCardToSelect)) {
                onCreditCardNavigation(creditCardToSelect, isCheckout());
            }
        }
    }

    public boolean isCheckout() {
        return isCheckout;
    }

    public void setCheckout(boolean checkout) {
        isCheckout = checkout;
    }

    /**
     * Each model snapshots the current creditCardsList with no error message.
     */
    private CreditCardListDisplayModel getNewCreditCardDisplayModel(CreditCardListDisplayModel.DisplayState displayState) {
        return new CreditCardListDisplayModel(creditCardsList, displayState, null);
    }

    private CreditCardListDisplayModel getNewCreditCardDisplayModelWithError(String errorMessage) {
        return new CreditCardListDisplayModel(creditCardsList, CreditCardListDisplayModel.DisplayState.ERROR,
                errorMessage);
    }
}

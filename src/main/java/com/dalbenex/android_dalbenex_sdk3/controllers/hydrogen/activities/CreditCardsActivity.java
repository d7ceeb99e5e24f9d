/*
 * Shows the user's saved credit cards in a RecyclerView and, depending on the flow, either returns
 * a chosen card to the caller or opens the edit screen to add or change one. A
 * CreditCardListViewModel holds the checkout flag and publishes two LiveData streams: list display
 * models that refill the adapter, and wrapped navigation pairs of card token and select flag. Taps
 * on the add button, a card row or a card's edit button all go through
 * viewModel.onCreditCardNavigation, and results from the edit screen come back through
 * onActivityResult into the view model. The dimmer is shown at the end of onCreate and hidden once
 * a non-error list model arrives.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.DisplayCreditCardItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.viewModels.CreditCardListViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ObservableEventWrapper;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CreditCardListDisplayModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayCreditCardListCard;

import java.util.ArrayList;
import java.util.List;

public class CreditCardsActivity extends BaseDalbenexActivity  {

    private static final String TAG = "CreditCardsActivity";

    /**
     * Extra key under which the selected card token is returned to the caller together with
     * RESULT_OK.
     */
    public static final String IS_SELECTING_CREDIT_CARD = "selected credit card";

    /**
     * Request codes for the edit screen: 1 when adding a card (null token), 2 when editing an
     * existing one; both go to the view model in onActivityResult.
     */
    public static final int REQUEST_CODE_ADDED_CREDIT_CARD = 1;
    public static final int REQUEST_CODE_EDITED_CREDIT_CARD = 2;

    private DisplayCreditCardItemAdapter displayCreditCardItemAdapter;
    private RecyclerView creditCardsListView;
    private DalbenexButton addNewCreditCardButton;

    private CreditCardListViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbar()
                .setTitle(getResources().getString(R.string.dalbenex_credit_card_activity));
        addActivityLayout(R.layout.dalbenex_layout_credit_cards_activity);
        final LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        viewModel = ViewModelProviders.of(this).get(CreditCardListViewModel.class);
        // The checkout flag is stored before the adapter and click listeners are built, because
        // both read isCheckout().
        viewModel.setCheckout(getIntent().getBooleanExtra("IS_CHECKOUT", false));

        // The observer body uses displayCreditCardItemAdapter, which is assigned later in
        // onCreate; LiveData delivers to a lifecycle observer only once the activity is at least
        // started, after onCreate has returned, so the adapter is in place by the first call.
        viewModel.getCardListData().observe(this, new Observer<CreditCardListDisplayModel>() {
            @Override
            public void onChanged(@Nullable final CreditCardListDisplayModel creditCardListDisplayModel) {
                if (creditCardListDisplayModel != null) {
                    // LOADING, RELOADING and READY are handled the same way: refill the list and
                    // hide the dimmer. ERROR shows a snackbar with no retry callback and leaves
                    // the current list untouched.
                    switch (creditCardListDisplayModel.getDisplayState()) {
                        case LOADING:
                            setCreditCardList(creditCardListDisplayModel.getCreditCardsList());
                            showOrHideDimmerWithProgressBar(false);
                            break;
                        case RELOADING:
                            setCreditCardList(creditCardListDisplayModel.getCreditCardsList());
                            showOrHideDimmerWithProgressBar(false);
                            break;
                        case READY:
                            setCreditCardList(creditCardListDisplayModel.getCreditCardsList());
                            showOrHideDimmerWithProgressBar(false);
                            break;
                        case ERROR:
                            showErrorSnackbarAndHideProgressBarOnUIThread(creditCardListDisplayModel.getErrorMessage(), null);
                            break;
                    }
                }
            }
        });

        viewModel.getCreditCardNavigationData().observe(this, new Observer<ObservableEventWrapper<Pair<String, Boolean>>>() {
            @Override
            public void onChanged(@Nullable final ObservableEventWrapper<Pair<String, Boolean>> wrappedCreditCardNavigationData) {
                if (wrappedCreditCardNavigationData != null) {
                    final Pair<String, Boolean> creditCardNavigationData = wrappedCreditCardNavigationData.getContentIfNotHandled();

                    if (creditCardNavigationData != null) {
                        final String tokenId = creditCardNavigationData.first;
                        // A null Boolean counts as true, so a pair with a token but no flag is
                        // treated as a selection.
                        final boolean isSelectCard = creditCardNavigationData.second != null ? creditCardNavigationData.second : true;
                        // Worked cases: ("tok", true) returns the token with RESULT_OK and
                        // finishes; ("tok", false) opens the edit screen with code 2; (null,
                        // either flag) opens the add screen with code 1.
                        if (tokenId != null) {
                            if (isSelectCard) {
                                Intent data = new Intent();
                                data.putExtra(IS_SELECTING_CREDIT_CARD, tokenId);
                                setResult(RESULT_OK, data);
                                finish();
                            } else {
                                Navigator.launchEditCreditCard(CreditCardsActivity.this, tokenId, viewModel.isCheckout(), REQUEST_CODE_EDITED_CREDIT_CARD);
                            }
                        } else {
                            Navigator.launchEditCreditCard(CreditCardsActivity.this, null, viewModel.isCheckout(), REQUEST_CODE_ADDED_CREDIT_CARD);
                        }
                    }
                }
            }
        });

        creditCardsListView = findViewById(R.id.credit_cards_recyclerview);
        creditCardsListView.setLayoutManager(linearLayoutManager);

        displayCreditCardItemAdapter = new DisplayCreditCardItemAdapter(new ArrayList<DisplayCreditCardListCard>(), viewModel.isCheckout());
        creditCardsListView.setAdapter(displayCreditCardItemAdapter);

        addNewCreditCardButton = findViewById(R.id.new_credit_card_button);

        initClickListeners();

        // The dimmer stays up until the first non-error list model hides it; an ERROR model hides
        // it through the snackbar call.
        showOrHideDimmerWithProgressBar(true);

        if (viewModel.isCheckout()) {
            getToolbar().showBackIcon();
        }

        doActivityVisitTracking();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the edit screen, after onCreate may have
        // shown the back icon.
        getToolbar().hideAllIcons();
    }

    private void initClickListeners() {
        addNewCreditCardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null token sends the add-card path, whatever the checkout flag is.
                viewModel.onCreditCardNavigation(null, viewModel.isCheckout());
            }
        });

        displayCreditCardItemAdapter.setCreditCardAdapterClickListener(new DisplayCreditCardItemAdapter.CreditCardAdapterClickListener() {
            @Override
            public void onCreditCardItemClicked(final DisplayCreditCardListCard card) {
                // A row tap passes the checkout flag as the select flag, so in checkout it returns
                // that card to the caller, while outside checkout it opens the edit screen. Rows
                // without a token are ignored.
                if (card.getToken() != null) {
                    viewModel.onCreditCardNavigation(card.getToken(), viewModel.isCheckout());
                }
            }
        });

        displayCreditCardItemAdapter.setCreditCardEditButtonAdapterClickListener(new DisplayCreditCardItemAdapter.CreditCardEditButtonAdapterClickListener() {

            @Override
            public void onCreditCardEditClicked(final DisplayCreditCardListCard card) {
                if (card.getToken() != null) {
                    // The edit button always passes false, so it opens the edit screen even during
                    // checkout.
                    viewModel.onCreditCardNavigation(card.getToken(), false);
                }
            }
        });
    }

    private void setCreditCardList(final List<DisplayCreditCardListCard> getCreditCardsList) {
            displayCreditCardItemAdapter.setData(getCreditCardsList);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes and the result are passed on unchanged; this activity does not check
        // them itself.
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The checkout check reads the intent extra directly rather than the view model. Page name and
     * type are set only outside checkout; in checkout the event carries only the standard events.
     * Failures are logged at verbose level and swallowed.
     */
    private void doActivityVisitTracking() {
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            if (!getIntent().getBooleanExtra("IS_CHECKOUT", false)) {
                event.setPageName(TrackingManager.createPageNameBreadCrumb("My Account", "Manage Credit Cards"));
                event.setPageType("myaccount");
            }
            TrackingManager.track(event);

        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
}

/*
 * Shows the signed-in user's account screen. AccountViewModel publishes three LiveData streams
 * that this activity observes: one for the profile state, one for one-shot navigation events and
 * one for fingerprint login status. Clicks on help, privacy, terms and log out are not handled
 * here; they go to the view model, which answers through the navigation stream. Address book,
 * cards, orders and rewards open their screens directly through Navigator. The fingerprint switch
 * forms a loop: user changes go to the view model, and its status updates set the switch back.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.fragments.DalbenexWebViewDialog;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.AccountCreditView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.AccountOptionView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.HelpContainerView;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.AccountViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ObservableEventWrapper;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.AccountActivityNavigation;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.DisplayAccountScreen;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.FingerprintEnabledStatus;

public class AccountActivity extends BaseDalbenexActivity {

    /**
     * Tag for the verbose logs written when building or sending an analytics event fails.
     */
    private static final String TAG = "AccountActivity";
    private DalbenexStyledTextView userName;
    private DalbenexStyledTextView memberDate;
    private DalbenexStyledTextView fingerPrintLabel;
    private SwitchCompat fingerPrintLoginToggle;
    private AccountOptionView earnRewards;
    private AccountCreditView userAccountCreditFanCashOnly;
    /**
     * Scoped to this activity by ViewModelProviders, so it outlives configuration changes and the
     * observers below receive its latest values again.
     */
    private AccountViewModel viewModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getToolbar().setTitle(getResources().getString(R.string.dalbenex_account_activity));
        addActivityLayout(R.layout.dalbenex_layout_account);
        userName = findViewById(R.id.user_name);
        memberDate = findViewById(R.id.member_date);
        fingerPrintLabel = findViewById(R.id.option_finger_print);
        earnRewards = findViewById(R.id.option_earn_rewards);
        userAccountCreditFanCashOnly = findViewById(R.id.fan_cash_only);
        AccountOptionView addressBook = findViewById(R.id.option_address_book);
        AccountOptionView manageCards = findViewById(R.id.option_manage_credit_cards);
        AccountOptionView orderHistory = findViewById(R.id.option_orders);
        Button logout = findViewById(R.id.log_out);
        HelpContainerView helpTermsAndPrivContainer = findViewById(R.id.account_help_container);
        fingerPrintLoginToggle = findViewById(R.id.finger_print_toggle);
        viewModel = ViewModelProviders.of(this).get(AccountViewModel.class);
        viewModel.getAccountScreenStateLiveData().observe(this, new Observer<DisplayAccountScreen>() {
            @Override
            public void onChanged(@Nullable DisplayAccountScreen displayAccountScreenModel) {
                // A null state counts as a failed account load, so the error snackbar is shown and
                // the screen closes.
                if (displayAccountScreenModel != null) {
                    userName.setText(displayAccountScreenModel.getName());
                    memberDate.setText(displayAccountScreenModel.getCreationDate());
                    // The FanCash credit view is hidden when FanCash is disabled, and its balance
                    // is then left untouched.
                    ViewUtils.showOrHideViews(displayAccountScreenModel.isFanCashEnabled(), userAccountCreditFanCashOnly);
                    if (displayAccountScreenModel.isFanCashEnabled()) {
                        userAccountCreditFanCashOnly.setBalance(displayAccountScreenModel.getFanCashBalance());
                    }
                    ViewUtils.showOrHideViews(displayAccountScreenModel.shouldShowFanCashTitle(), earnRewards);
                    // Label and switch hide together, so a device without fingerprint support
                    // shows neither.
                    ViewUtils.showOrHideViews(displayAccountScreenModel.isFingerprintSupported(), fingerPrintLabel, fingerPrintLoginToggle);
                    initVersionTrippleTapViews();
                    // Runs on each non-null emission, so every state update sends a visit event,
                    // not just the first.
                    doActivityVisitTracking();
                } else {
                    showErrorSnackbar(getString(R.string.dalbenex_get_account_error));
                    finish();
                }
            }
        });

        viewModel.getHelpContainerNavigationLiveData().observe(this, new Observer<ObservableEventWrapper<AccountActivityNavigation>>() {
            @Override
            public void onChanged(@Nullable ObservableEventWrapper<AccountActivityNavigation> accountNavigation) {
                if (accountNavigation != null) {
                    // A null result is skipped. LiveData hands its last value to observers again
                    // after recreation, and this check keeps an event that was already handled
                    // from reopening a dialog or repeating sign-out.
                    AccountActivityNavigation navigationModel = accountNavigation.getContentIfNotHandled();
                    if (navigationModel != null) {
                        // Only SIGN_OUT takes its own path; HELP, PRIVACY, TERMS and any other
                        // state all fall through to the web dialog.
                        switch (navigationModel.getAccountNavigationState()) {
                            case SIGN_OUT:
                                // Sign-out runs in order: reset the drawer, send the tracking
                                // event while this activity still exists, then launch home.
                                setupNavigationDrawer(false);
                                doSignOutTracking();
                                Navigator.launchHome(AccountActivity.this);
                                break;
                            case HELP:
                            case PRIVACY:
                            case TERMS:
                            default:
                                // The dialog is added to the fragment manager under the model's
                                // URL tag.
                                DalbenexWebViewDialog.newInstanceFromWebUrl(navigationModel.getUrlString(),
                                        navigationModel.getDialogTitle())
                                        .show(getSupportFragmentManager(), navigationModel.getUrlTag());
                                break;
                        }
                    }
                }
            }
        });
        LiveData<FingerprintEnabledStatus> fingerPrintLiveData = viewModel.getFingerPrintEnabledLiveData();
        // If the view model gives no fingerprint stream, no observer is attached and the switch
        // keeps its layout default.
        if (fingerPrintLiveData != null) {
            fingerPrintLiveData.observe(this, new Observer<FingerprintEnabledStatus>() {
                @Override
                public void onChanged(@Nullable FingerprintEnabledStatus fingerprintEnabledStatus) {
                    if (fingerprintEnabledStatus == null) {
                        return;
                    }
                    // The error message is shown only when it is non-empty, but the switch is
                    // still set from isEnabled either way.
                    if (StringUtils.notEmpty(fingerprintEnabledStatus.getErrorMessage())) {
                        showErrorSnackbarOnUIThread(fingerprintEnabledStatus.getErrorMessage(), null);
                    }
                    // setChecked fires the checked-change listener set below whenever the state
                    // flips, so a status from the view model is passed back to
                    // toggleFingerprintLoginIfValueChanged. LiveData delivers values only once the
                    // activity is started, after onCreate returns, so that listener is already in
                    // place.
                    fingerPrintLoginToggle.setChecked(fingerprintEnabledStatus.isEnabled());
                }
            });
        }
        addressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.launchAddressBook(AccountActivity.this);
            }
        });
        manageCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.launchCreditCards(AccountActivity.this);
            }
        });
        orderHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.launchOrderHistory(AccountActivity.this);
            }
        });
        earnRewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.launchLoyalty(AccountActivity.this, false);
            }
        });
        helpTermsAndPrivContainer.setHelpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help, privacy, terms and log out only post a state; the navigation observer
                // above does the actual work.
                viewModel.navigateAccountActivity(AccountActivityNavigation.AccountNavigationState.HELP);
            }
        });
        helpTermsAndPrivContainer.setPrivacyOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.navigateAccountActivity(AccountActivityNavigation.AccountNavigationState.PRIVACY);
            }
        });
        helpTermsAndPrivContainer.setTermsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.navigateAccountActivity(AccountActivityNavigation.AccountNavigationState.TERMS);
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.navigateAccountActivity(AccountActivityNavigation.AccountNavigationState.SIGN_OUT);
            }
        });
        fingerPrintLoginToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Receives both user taps and programmatic setChecked changes from the fingerprint
                // observer.
                viewModel.toggleFingerprintLoginIfValueChanged(isChecked);
            }
        });

    }

    @VisibleForTesting
    private void doSignOutTracking() {
        // Analytics failures of any kind are caught and logged, so sign-out continues regardless.
        try {
            OmnitureEvent event = new OmnitureEvent(getApplication());
            event.setPageType("myaccount");
            event.setPageName("logout");
            event.setPe("lnk_o");
            event.setPev2("logout");
            event.setAction("logout");
            event.setClickInteraction("logout");
            TrackingManager.track(event);
        } catch (Exception e) {
            FanLog.v(TAG, "Exception during analytics", e);
        }
    }

    @VisibleForTesting
    private void doActivityVisitTracking() {
        try {
            OmnitureEvent event = new OmnitureEvent(getApplication());
            // Page name is a breadcrumb built from "My Account" and "Home".
            event.setPageName(TrackingManager.createPageNameBreadCrumb("My Account", "Home"));
            event.setPageType("myaccount");
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(event);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

}

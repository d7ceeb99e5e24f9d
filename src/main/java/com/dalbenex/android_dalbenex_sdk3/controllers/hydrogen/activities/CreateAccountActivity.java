/*
 * Builds the create-account screen on a shared sign-in/create-account layout and connects it to a
 * CreateAccountViewModel obtained for this activity. Input flows from the four edit texts to the
 * view model through text watchers and focus listeners, and the submit and already-have-an-account
 * taps call into the view model. The view model answers through three LiveData streams: wrapped
 * navigation events that launch the next screen and usually finish this one, text snapshots whose
 * values and error messages are written back into the fields, and loading states that show or hide
 * the dimmer. Analytics are sent on creation and again after the account-created navigation.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CompoundButton;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.SignInView;
import com.dalbenex.android_dalbenex_sdk3.utils.KeyboardUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.CreateAccountViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ObservableEventWrapper;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CreateAccountLoadingState;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CreateAccountNavigation;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CreateAccountText;

public class CreateAccountActivity extends BaseDalbenexActivity {

    private static final String TAG = "CreateAccountActivity";

    private TextInputEditText firstNameEditText;
    private TextInputEditText lastNameEditText;
    private TextInputEditText emailAddressEditText;
    private TextInputEditText passwordEditText;

    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout emailAddressLayout;
    private TextInputLayout passwordLayout;

    private CreateAccountViewModel createAccountViewModel;

    private SignInView createAccountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is added before any findViewById call below, because the sign_in_view lookup
        // needs it to be in place.
        addActivityLayout(R.layout.dalbenex_layout_sign_in_or_create_account_activity);
        getToolbar().setTitle(getResources().getString(R.string.dalbenex_create_account_activity));
        getToolbar().showBackIcon();
        getToolbar().hideAllIcons();

        createAccountView = findViewById(R.id.sign_in_view);
        createAccountViewModel = ViewModelProviders.of(this).get(CreateAccountViewModel.class);
        // A missing intent and a missing extra both give false, so the screen falls back to the
        // non-checkout flow.
        final boolean isCheckout = getIntent() != null && getIntent().getBooleanExtra("IS_CHECKOUT", false);
        createAccountViewModel.setIsCheckout(isCheckout);

        // This must run after setIsCheckout, because the checkout flag is read here.
        createAccountView.showFanCashMessage(createAccountViewModel.isCheckout() || !createAccountViewModel.showFanCashMessage() ? SignInView.ViewType.DO_NOT_SHOW_FANCASH : SignInView.ViewType.CREATE_ACCOUNT);
        createAccountView.setSubmitButtonText(getResources().getString(R.string.dalbenex_create_account));

        // The fields and layouts are cached here so the observers and setLayoutTextListeners can
        // reach them; setLayoutTextListeners at the end of onCreate depends on these assignments
        // having already run.
        firstNameEditText = createAccountView.getFirstNameEditText();
        lastNameEditText = createAccountView.getLastNameEditText();
        emailAddressEditText = createAccountView.getEmailAddressEditText();
        passwordEditText = createAccountView.getPasswordEditText();
        firstNameLayout = createAccountView.getFirstNameLayout();
        lastNameLayout = createAccountView.getLastNameLayout();
        emailAddressLayout = createAccountView.getEmailAddressLayout();
        passwordLayout = createAccountView.getPasswordLayout();

        // Only a non-null wrapper whose getContentIfNotHandled result is also non-null acts;
        // either null does nothing.
        createAccountViewModel.getCreateAccountNavigation().observe(this, new Observer<ObservableEventWrapper<CreateAccountNavigation>>() {

            @Override
            public void onChanged(@Nullable final ObservableEventWrapper<CreateAccountNavigation> observableCreateAccountNavigation) {
                if (observableCreateAccountNavigation != null) {
                    final CreateAccountNavigation createAccountNavigation = observableCreateAccountNavigation.getContentIfNotHandled();
                    if (createAccountNavigation != null) {
                        // onDataLoadingComplete is called before the switch, so it runs for every
                        // branch, including ERROR and states not listed below.
                        createAccountViewModel.onDataLoadingComplete();
                        switch (createAccountNavigation.getCreateAccountNavigationState()) {
                            // Only this branch records the account-created analytics event, after
                            // the launch and before finishing; the loyalty and choose-payment
                            // branches finish without it.
                            case LAUNCH_CREATE_ACCOUNT:
                                Navigator.launchAccount(CreateAccountActivity.this);
                                trackAccountCreated();
                                finish();
                                break;
                            case CREATE_ACCOUNT_LAUNCH_LOYALTY:
                                Navigator.launchLoyalty(CreateAccountActivity.this, true);
                                finish();
                                break;
                            case CREATE_ACCOUNT_LAUNCH_CHOOSE_PAYMENT:
                                Navigator.launchChoosePayment(CreateAccountActivity.this);
                                finish();
                                break;
                            case SIGN_IN:
                                // The checkout flag is handed on so sign-in continues the same
                                // flow; the third argument is always false from here.
                                Navigator.launchSignIn(CreateAccountActivity.this, createAccountViewModel.isCheckout(), false);
                                finish();
                                break;
                            // ERROR does not finish the activity: it stays on screen and shows the
                            // event's message with the event's own retry callback. Any state not
                            // listed falls through the switch with no action.
                            case ERROR:
                                showErrorSnackbarAndHideProgressBarOnUIThread(createAccountNavigation.getErrorMessage(), createAccountNavigation.getRetryOnErrorCallback());
                        }
                    }
                }
            }
        });

        // Each snapshot carries both the field values and their error messages, so text and errors
        // are refreshed together.
        createAccountViewModel.getCreateAccountTextLiveData().observe(this, new Observer<CreateAccountText>() {

            @Override
            public void onChanged(@Nullable CreateAccountText createAccountText) {
                if (createAccountText != null) {
                    setCreateAccountText(createAccountText);
                    setCreateAccountError(createAccountText);
                }
            }
        });

        createAccountViewModel.getCreateAccountLoadingStateLiveData().observe(this, new Observer<CreateAccountLoadingState>() {

            @Override
            public void onChanged(@Nullable CreateAccountLoadingState createAccountLoadingState) {
                if (createAccountLoadingState != null) {
                    // Only LOADING and LOADING_COMPLETE change the dimmer; any other state is
                    // ignored.
                    switch (createAccountLoadingState.getLoadingState()) {
                        case LOADING:
                            showOrHideDimmerWithProgressBar(true);
                            break;
                        case LOADING_COMPLETE:
                            showOrHideDimmerWithProgressBar(false);
                            break;
                    }
                }
            }
        });

        // The keyboard is hidden before submitting, and the opt-in value is read from the view at
        // tap time rather than kept in the view model.
        createAccountView.setSubmitButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(CreateAccountActivity.this);
                createAccountViewModel.onCreateAccount(createAccountView.isUserOptIn());
            }
        });

        createAccountView.setAlreadyHaveAnAccountOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createAccountViewModel.onAlreadyHaveAccountTapped();
            }
        });

        // The checkbox change only goes to the view's toggleCheckBox; the view model learns the
        // choice only when submit reads isUserOptIn.
        createAccountView.setOptInCheckboxListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                createAccountView.toggleCheckBox(isChecked);
            }
        });

        setLayoutTextListeners();

        trackCreateAccountScreenVisited();
    }

    /**
     * Writes each value from the snapshot back into its field through
     * ViewUtils.updateEditTextIfDifferent; any text the helper does set also reaches the text
     * watchers registered in setLayoutTextListeners.
     */
    private void setCreateAccountText(CreateAccountText createAccountText) {
        ViewUtils.updateEditTextIfDifferent(firstNameEditText, createAccountText.getFirstNameField());
        ViewUtils.updateEditTextIfDifferent(lastNameEditText, createAccountText.getLastNameField());
        ViewUtils.updateEditTextIfDifferent(emailAddressEditText, createAccountText.getEmailField());
        ViewUtils.updateEditTextIfDifferent(passwordEditText, createAccountText.getPasswordField());
    }

    /**
     * For each of the four fields on its own, a null message turns the error off with
     * setErrorEnabled(false), while any non-null message, even an empty one, enables the error and
     * shows that text.
     */
    private void setCreateAccountError(CreateAccountText createAccountText) {
        String firstNameError = createAccountText.getFirstNameErrorMessage();
        String lastNameError = createAccountText.getLastNameErrorMessage();
        String emailAddressError = createAccountText.getEmailErrorMessage();
        String passwordError = createAccountText.getPasswordErrorMessage();

        if (firstNameError == null) {
            firstNameLayout.setErrorEnabled(false);
        } else {
            firstNameLayout.setErrorEnabled(true);
            firstNameLayout.setError(firstNameError);
        }
        if (lastNameError == null) {
            lastNameLayout.setErrorEnabled(false);
        } else {
            lastNameLayout.setErrorEnabled(true);
            lastNameLayout.setError(lastNameError);
        }
        if (emailAddressError == null) {
            emailAddressLayout.setErrorEnabled(false);
        } else {
            emailAddressLayout.setErrorEnabled(true);
            emailAddressLayout.setError(emailAddressError);
        }
        if (passwordError == null) {
            passwordLayout.setErrorEnabled(false);
        } else {
            passwordLayout.setErrorEnabled(true);
            passwordLayout.setError(passwordError);
        }
    }

    /**
     * Each field takes its watcher and focus listener from the view model. addTextChangedListener
     * adds to any watchers already present while setOnFocusChangeListener replaces the previous
     * one, so calling this again would attach a second text watcher per field.
     */
    private void setLayoutTextListeners() {
        firstNameEditText.addTextChangedListener(createAccountViewModel.getFirstNameTextWatcher());
        firstNameEditText.setOnFocusChangeListener(createAccountViewModel.getFirstNameFocusListener());
        lastNameEditText.addTextChangedListener(createAccountViewModel.getLastNameTextWatcher());
        lastNameEditText.setOnFocusChangeListener(createAccountViewModel.getLastNameFocusListener());
        emailAddressEditText.addTextChangedListener(createAccountViewModel.getEmailTextWatcher());
        emailAddressEditText.setOnFocusChangeListener(createAccountViewModel.getEmailFocusListener());
        passwordEditText.addTextChangedListener(createAccountViewModel.getPasswordTextWatcher());
        passwordEditText.setOnFocusChangeListener(createAccountViewModel.getPasswordFocusListener());
    }

    /**
     * Sends a page-visit analytics event; any exception is logged and swallowed so tracking cannot
     * break screen creation.
     */
    private void trackCreateAccountScreenVisited() {
        try {
            OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            omnitureEvent.setPageName(TrackingManager.createPageNameBreadCrumb("create account"));
            omnitureEvent.setPageType("myaccount");
            omnitureEvent.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(omnitureEvent);

        } catch (Exception e) {
            FanLog.e(TAG, "Exception", e);
        }
    }

    /**
     * Package-private and called from the LAUNCH_CREATE_ACCOUNT branch; like the visit event,
     * failures are logged and swallowed.
     */
    void trackAccountCreated() {
        try {
            OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            omnitureEvent.setPageName("Login Type Tracking");
            omnitureEvent.setSignInType("Direct");
            omnitureEvent.setAccountType("New");
            omnitureEvent.setAction("Login Type Tracking");
            omnitureEvent.setClickInteraction("Login Type Tracking");
            omnitureEvent.setPev2("Login Type Tracking");
            omnitureEvent.setPe("lnk_o");
            TrackingManager.track(omnitureEvent);
        } catch (Exception ex) {
            FanLog.e(TAG, "Exception", ex);
        }
    }
}

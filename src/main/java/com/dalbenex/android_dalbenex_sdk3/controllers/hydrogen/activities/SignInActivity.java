/*
 * An activity that runs the sign-in screen, relaying user input to a SignInViewModel and rendering
 * what the view model publishes. onCreate builds the layout, reads the IS_CHECKOUT and IS_REWARDS
 * intent extras, registers observers on six view-model streams, and wires the form and button
 * listeners. Only after that does it ask the view model for the fan-cash and rewards state, then
 * attach the text and focus listeners. Navigation, tracking, forgot-password confirmation and
 * error results come back through the observers, and Facebook sign-in results come back through
 * onActivityResult.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookSignInWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexSnackbar;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.SignInView;
import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.KeyboardUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.ObservableEventWrapper;
import com.dalbenex.android_dalbenex_sdk3.viewModels.SignInViewModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInAccountText;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInDisplayModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInNavigation;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInShowFanCashIsRewardsDisplayModel;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInTracking;

/**
 * Holds no sign-in state of its own beyond the two references below. Everything the screen shows
 * is pushed by signInViewModel and applied to signInView or the toolbar.
 */
public class SignInActivity extends BaseDalbenexActivity {
    /**
     * Log tag passed to FanLog.e when building a tracking event throws.
     */
    private static final String TAG = "SignInActivity";
    /**
     * Protocol-relative image path for the rewards banner. It is resized through
     * ImageUtils.getImageUrlWithHeightAndWidth before loading, so the stored path carries no size.
     */
    public static final String DALBENEX_REWARDS_SIGN_IN_BANNER = "//images.footballfanatics.com/FFImage/thumb.aspx?i=/AppLogos/Dalbenex/Rewards/Rewards_Banner_6x.png";

    /**
     * Obtained from ViewModelProviders scoped to this activity, so the same instance and its
     * published values survive configuration changes.
     */
    private SignInViewModel signInViewModel;
    /**
     * Custom form view that owns the email and password fields, their layouts and the submit,
     * forgot-password and create-account controls.
     */
    private SignInView signInView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addActivityLayout(R.layout.dalbenex_layout_sign_in_or_create_account_activity);
        getToolbar().showBackIcon();
        getToolbar().hideAllIcons();

        // Must be assigned before any observer or listener below, since each of them calls into
        // it.
        signInViewModel = ViewModelProviders.of(this).get(SignInViewModel.class);
        // A missing intent or extra both yield false, so checkout mode is on only when the caller
        // explicitly sets IS_CHECKOUT to true.
        signInViewModel.setIsCheckout(getIntent() != null && getIntent().getBooleanExtra("IS_CHECKOUT", false));

        signInView = (SignInView) findViewById(R.id.sign_in_view);
        final ImageView rewardsBanner = (ImageView)findViewById(R.id.rewards_banner);
        final DalbenexButton facebookSignInButton = (DalbenexButton) findViewById(R.id.facebook_sign_in_button);
        final TextView facebookPermissionMessage = (TextView) findViewById(R.id.facebook_permission_message);
        final TextView orText = (TextView) findViewById(R.id.or_text);

        // The same form also serves account creation, so the create-account fields are hidden and
        // the submit button relabelled for signing in.
        signInView.showCreateAccountFields(false);
        signInView.setSubmitButtonText(getResources().getString(R.string.dalbenex_sign_in));

        // Fires after onShowFanCashAndIsRewards is called further down. A null model is ignored. A
        // null rewards flag still updates the fan-cash message, but leaves view visibility,
        // toolbar title and the Facebook button untouched.
        signInViewModel.getSignInShowFanCash().observe(this, new Observer<SignInShowFanCashIsRewardsDisplayModel>() {
            @Override
            public void onChanged(@Nullable SignInShowFanCashIsRewardsDisplayModel displayModel) {
                if(displayModel != null) {
                    signInView.showFanCashMessage(displayModel.getSignInViewType());
                    final Boolean rewardsEnabled = displayModel.isRewards();
                    if (rewardsEnabled != null) {
                        // The banner, Facebook button, permission message and "or" divider are all
                        // toggled by the same rewards flag, so they appear and disappear together.
                        ViewUtils.showOrHideViews(rewardsEnabled, rewardsBanner, facebookSignInButton,
                                facebookPermissionMessage, orText);

                        getToolbar().setTitle(getString(rewardsEnabled ? R.string.dalbenex_rewards_activity : R.string.dalbenex_sign_in_activity));

                        if (rewardsEnabled) {
                            // Screen width at scale 1 drives the banner size. Height is width
                            // times the hero-banner ratio, truncated to int by the cast, and both
                            // numbers go into the image URL so the server returns a matching size.
                            final float screenWidth = ImageUtils.getScaledWidthOfScreenInPixels(SignInActivity.this, 1);
                            final int rewardsBannerHeight = (int) (screenWidth * ImageUtils.HERO_BANNER_4_X_9_RATIO);
                            ImageUtils.loadImageInto(ImageUtils.getImageUrlWithHeightAndWidth(DALBENEX_REWARDS_SIGN_IN_BANNER, rewardsBannerHeight, (int) screenWidth), null, null, rewardsBanner);

                            // The click listener is attached only in rewards mode. Outside it the
                            // button is hidden by the call above, so it needs no listener.
                            facebookSignInButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View view) {
                                    // Both outcomes go to the view model rather than being handled
                                    // here: a user goes to onFacebookSignIn with the FACEBOOK
                                    // state, and a failure goes to onSignInError with its retry
                                    // callback. The screen change then arrives through the
                                    // navigation observer.
                                    showFacebookSignIn(new DataManagerCallback<User>() {
                                        @Override
                                        public void onBackgroundTasksComplete(@Nullable User user) {
                                            signInViewModel.onFacebookSignIn(user, SignInNavigation.SignInNavigationState.FACEBOOK);
                                        }

                                        @Override
                                        public void onError(@Nullable String message, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                                            signInViewModel.onSignInError(message, retryOnErrorCallback);
                                        }
                                    });
                                    // Records the tap as soon as sign-in is started, before any
                                    // result is known. Success is tracked separately through the
                                    // tracking stream.
                                    doFacebookButtonTappedTracking();
                                }
                            });
                        }
                    }
                }
            }
        });

        // Navigation is wrapped in an event, so getContentIfNotHandled yields content only the
        // first time. That keeps an already-handled navigation from launching again.
        signInViewModel.getSignInNavigation().observe(this, new Observer<ObservableEventWrapper<SignInNavigation>>() {
            @Override
            public void onChanged(@Nullable final ObservableEventWrapper<SignInNavigation> signInNavigationWrapper) {
                if (signInNavigationWrapper != null) {
                    // Get the Content if it's not already been handled.
                    final SignInNavigation signInNavigation = signInNavigationWrapper.getContentIfNotHandled();

                    if (signInNavigation != null) {
                        switch (signInNavigation.getSignInNavigationState()) {
                            // Every launch case finishes this activity after starting the next
                            // screen, so Back does not return to sign-in. All launch cases except
                            // create-account also clear the progress dimmer first.
                            case LAUNCH_ACCOUNT:
                                Navigator.launchAccount(SignInActivity.this);
                                showOrHideDimmerWithProgressBar(false);
                                finish();
                                break;
                            case LAUNCH_LOYALTY:
                                Navigator.launchLoyalty(SignInActivity.this, true);
                                showOrHideDimmerWithProgressBar(false);
                                finish();
                                break;
                            case LAUNCH_CREATE_ACCOUNT:
                                // Passes the checkout flag on so the create-account screen
                                // continues in the same mode.
                                Navigator.launchCreateAccount(SignInActivity.this, signInViewModel.isCheckout());
                                finish();
                                break;
                            case LAUNCH_CHOOSE_PAYMENT:
                                Navigator.launchChoosePayment(SignInActivity.this);
                                showOrHideDimmerWithProgressBar(false);
                                finish();
                                break;
                            // The snackbar is shown only for a non-null, non-empty message. The
                            // retry callback from the failed call travels with it, so the snackbar
                            // can re-run that call.
                            case ERROR:
                                if (StringUtils.notEmpty(signInNavigation.getErrorMessage())) {
                                    showErrorSnackbarAndHideProgressBarOnUIThread(signInNavigation.getErrorMessage(), signInNavigation.getRetryOnErrorCallback());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });

        // Tracking events are consumed once through the same event wrapper. The user carried in
        // the event is forwarded to the matching tracker, and each tracker skips a null user.
        signInViewModel.getSignInTracking().observe(this, new Observer<ObservableEventWrapper<SignInTracking>>() {
            @Override
            public void onChanged(@Nullable final ObservableEventWrapper<SignInTracking> signInTrackingWrapper) {
                if (signInTrackingWrapper != null) {
                    // Get the Content if it's not already been handled.
                    final SignInTracking signInTracking = signInTrackingWrapper.getContentIfNotHandled();

                    if (signInTracking != null) {
                        final User user = signInTracking.getUser();
                        switch (signInTracking.getSignInTrackingState()) {
                            case SIGN_IN:
                                doSignInTracking(user);
                                break;
                            case FACEBOOK_SIGN_IN:
                                doFacebookLoginTracking(user);
                                break;
                            default:
                                break;
                        }

                    }
                }
            }
        });

        // Only DISPLAY_FORGOT_PASSWORD acts here by opening the dialog. HIDE_FORGOT_PASSWORD needs
        // nothing, because the dialog has already closed itself when that state is sent.
        signInViewModel.getSignInDisplayModel().observe(this, new Observer<SignInDisplayModel>() {
            @Override
            public void onChanged(@Nullable final SignInDisplayModel signInDisplayModel) {
                if (signInDisplayModel != null) {
                    switch (signInDisplayModel.getDisplayState()) {
                        case DISPLAY_FORGOT_PASSWORD:
                            showForgetPasswordDialog();
                            break;
                        case HIDE_FORGOT_PASSWORD:
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Mirrors the view model's field text and validation errors into the form.
        signInViewModel.getSignInAccountText().observe(this, new Observer<SignInAccountText>() {
            @Override
            public void onChanged(@Nullable final SignInAccountText signInAccountText) {
                if (signInAccountText != null) {

                    final TextInputEditText emailAddressEditText = signInView.getEmailAddressEditText();
                    final TextInputEditText passwordEditText = signInView.getPasswordEditText();

                    // setText would run the view model's own text watchers again and move the
                    // cursor. Comparing first means a field is written only when the model holds
                    // different text, so the user's own typing is not rewritten.
                    if (!emailAddressEditText.getText().toString().equals(signInAccountText.getEmailField())) {
                        emailAddressEditText.setText(signInAccountText.getEmailField());
                    }

                    if (!passwordEditText.getText().toString().equals(signInAccountText.getPasswordField())) {
                        passwordEditText.setText(signInAccountText.getPasswordField());
                    }

                    // A null message clears any shown error and its reserved space. A non-null
                    // message, even an empty one, enables the error line and shows it.
                    if (signInAccountText.getEmailErrorMessage() == null) {
                        signInView.getEmailAddressLayout().setErrorEnabled(false);
                    } else {
                        signInView.getEmailAddressLayout().setErrorEnabled(true);
                        signInView.getEmailAddressLayout().setError(signInAccountText.getEmailErrorMessage());
                    }

                    if (signInAccountText.getPasswordErrorMessage() == null) {
                        signInView.getPasswordLayout().setErrorEnabled(false);
                    } else {
                        signInView.getPasswordLayout().setErrorEnabled(true);
                        signInView.getPasswordLayout().setError(signInAccountText.getPasswordErrorMessage());
                    }
                }
            }
        });

        // Receives the email the reset was requested for. It is formatted into the confirmation
        // string and shown once, since repeat deliveries return null from getContentIfNotHandled.
        signInViewModel.getForgotPasswordDialog().observe(this, new Observer<ObservableEventWrapper<String>>() {
            @Override
            public void onChanged(@Nullable final ObservableEventWrapper<String> email) {
                if (email != null) {
                    final String contentIfNotHandled = email.getContentIfNotHandled();
                    if (contentIfNotHandled != null) {
                        DalbenexSnackbar.make(getRootCoordinatorLayout(), getString(R.string.dalbenex_password_message, contentIfNotHandled), 0).show();
                    }
                }
            }
        });

        // Hides the keyboard before submitting, so any error snackbar or field error is not
        // covered by it.
        signInView.setSubmitButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(SignInActivity.this);
                signInViewModel.onSubmitButtonClicked();
            }
        });

        // Opening the dialog is routed through the view model, so the display-model observer above
        // is what actually shows it.
        signInView.setForgotPasswordClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                signInViewModel.onDisplaySignIn(SignInDisplayModel.SignInDisplayState.DISPLAY_FORGOT_PASSWORD);
            }
        });

        // Does not launch anything directly. The view model answers through the navigation stream,
        // which is expected to carry LAUNCH_CREATE_ACCOUNT.
        signInView.setCreateAccountClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInViewModel.onSignIn(SignInNavigation.SignInNavigationState.CREATE_ACCOUNT);
            }
        });

        // Called after every observer is registered, so the fan-cash and rewards result is
        // received by the first observer. A missing extra means non-rewards mode.
        signInViewModel.onShowFanCashAndIsRewards(getIntent() != null && getIntent().getBooleanExtra("IS_REWARDS", false));

        // Attached last, after the form has its initial state.
        setTextChangeListeners();
    }

    /**
     * Facebook login runs in another activity and reports back here. super runs first, then the
     * result is forwarded so the wrapper can finish the login and invoke the callback given to
     * showFacebookSignIn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookSignInWrapper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The watchers and focus listeners are created by the view model, so edits and focus changes
     * feed validation there. addTextChangedListener adds rather than replaces, so calling this
     * twice would register each watcher twice.
     */
    private void setTextChangeListeners() {
        TextWatcher emailTextWatcher = signInViewModel.getEmailTextWatcher();
        signInView.getEmailAddressEditText().addTextChangedListener(emailTextWatcher);
        View.OnFocusChangeListener emailFocusListener = signInViewModel.getEmailFocusListener();
        signInView.getEmailAddressEditText().setOnFocusChangeListener(emailFocusListener);
        TextWatcher passwordTextWatcher = signInViewModel.getPasswordTextWatcher();
        signInView.getPasswordEditText().addTextChangedListener(passwordTextWatcher);
        View.OnFocusChangeListener passwordFocusListener = signInViewModel.getPasswordFocusListener();
        signInView.getPasswordEditText().setOnFocusChangeListener(passwordFocusListener);
    }

    /**
     * Builds a new dialog on each call; nothing keeps a reference to it after this method returns.
     */
    private void showForgetPasswordDialog() {

        AlertDialog forgotPasswordAlertDialog;
        // The inflated view holds the email field read by the OK button and watched for validity
        // below.
        View view = getLayoutInflater().inflate(R.layout.dalbenex_layout_dialog_forgot_password, null);
        final ClearableTextInputEditText dialogEmailAddress = (ClearableTextInputEditText) view.findViewById(R.id.forgot_password_email_address);

        // Sends the typed email to onForgotPassword, then reports the dialog as hidden. The
        // confirmation snackbar arrives later through the forgot-password stream.
        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                signInViewModel.onForgotPassword(dialogEmailAddress.getText().toString());
                signInViewModel.onDisplaySignIn(SignInDisplayModel.SignInDisplayState.HIDE_FORGOT_PASSWORD);
            }
        };

        // dialog.cancel() also runs the cancel listener set below. Pressing Cancel therefore sends
        // HIDE_FORGOT_PASSWORD twice, which is harmless because that state is ignored.
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                signInViewModel.onDisplaySignIn(SignInDisplayModel.SignInDisplayState.HIDE_FORGOT_PASSWORD);
                dialog.cancel();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The cancel listener covers Back and touches outside the dialog, so every way of closing
        // it reports the hidden state to the view model.
        builder.setView(view)
                .setTitle(R.string.dalbenex_forgot_password_dialog)
                .setPositiveButton(R.string.dalbenex_ok, okClickListener)
                .setNegativeButton(R.string.dalbenex_cancel, cancelClickListener)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        signInViewModel.onDisplaySignIn(SignInDisplayModel.SignInDisplayState.HIDE_FORGOT_PASSWORD);
                    }
                });
        final AlertDialog loginDialog = builder.create();
        forgotPasswordAlertDialog = loginDialog;
        // AlertDialog buttons exist only after show(), so the positive button can be looked up and
        // disabled only after this call.
        forgotPasswordAlertDialog.show();
        // OK stays disabled until a valid email address is entered
        forgotPasswordAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        // Re-checks the email on every change and enables OK only while the text is a valid
        // address. Clearing the field disables it again.
        dialogEmailAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if (StringUtils.isValidEmail(s.toString())) {
                    forgotPasswordAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                } else {
                    forgotPasswordAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }


        });

    }

    /**
     * Builds and sends a link-style tracking event for the Facebook button tap. Any exception is
     * caught and logged, so a tracking failure never interrupts sign-in.
     */
    private void doFacebookButtonTappedTracking() {
        try {
            OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            omnitureEvent.setPageName(TrackingManager.createPageNameBreadCrumb("Facebook Login Attempt"));
            omnitureEvent.setPe("lnk_o");
            omnitureEvent.setPev2("Facebook Login Attempt");
            omnitureEvent.setAction("Facebook Login Attempt");
            omnitureEvent.setClickInteraction("Facebook Login Attempt");
            TrackingManager.track(omnitureEvent);
        } catch (Exception e) {
            FanLog.e(TAG, "Exception", e);
        }
    }

    /**
     * Tracks a direct sign-in by an existing account with the user's order and membership data. A
     * null user sends nothing.
     */
    private void doSignInTracking(final User user) {
        if (user != null) {
            try {
                final OmnitureEvent omnitureEvent = new OmnitureEvent(getApplication());
                omnitureEvent.setPageName("Login Type Tracking");
                omnitureEvent.setPev2("Login Type Tracking");
                omnitureEvent.setPe("lnk_o");
                omnitureEvent.setPageType("myaccount");
                omnitureEvent.setSignInType("Direct");
                omnitureEvent.setAccountType("Existing");
                omnitureEvent.setAction("Login Type Tracking");
                omnitureEvent.setClickInteraction("Login Type Tracking");
                // Order count is sent as a decimal string, for example 3 becomes "3".
                omnitureEvent.setCustomerOrdersCount(Integer.toString(user.getOrderCount()));
                // A missing order total is sent as "-1". Otherwise toPlainString writes it without
                // exponent notation, so 1E+2 becomes "100".
                omnitureEvent.setCustomerOrdersTotal(user.getOrderTotal() != null ? user.getOrderTotal().toPlainString() : "-1");
                omnitureEvent.setMemberSince(TrackingManager.userCreationDateStringToOmnitureExpectedValue(user.getCreationDate()));
                // The favourite count comes from the shared MiscFusedDataManager, not from the
                // user object.
                omnitureEvent.setCustomerFavoriteCount(Integer.toString(MiscFusedDataManager.getInstance().getFavoriteTeams().size()));
                // Club membership is reduced to "Y" or "N".
                omnitureEvent.setRewardsMember(user.isClubMember() ? "Y" : "N");
                TrackingManager.track(omnitureEvent);
            } catch (Exception e) {
                FanLog.e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Same payload as doSignInTracking, but the sign-in type is "Facebook" and the page type is
     * not set. Account type follows isExistingUser, so a first-time Facebook login is reported as
     * "New".
     */
    private void doFacebookLoginTracking(final User user) {
        if (user != null) {
            try {
                final OmnitureEvent omnitureEvent = new OmnitureEvent(getApplication());
                omnitureEvent.setAccountType(user.isExistingUser() ? "Existing" : "New");
                omnitureEvent.setAction("Login Type Tracking");
                omnitureEvent.setClickInteraction("Login Type Tracking");
                omnitureEvent.setCustomerOrdersCount(Integer.toString(user.getOrderCount()));
                omnitureEvent.setCustomerOrdersTotal(user.getOrderTotal() != null ? user.getOrderTotal().toPlainString() : "-1");
                omnitureEvent.setMemberSince(TrackingManager.userCreationDateStringToOmnitureExpectedValue(user.getCreationDate()));
                omnitureEvent.setRewardsMember(user.isClubMember() ? "Y" : "N");
                omnitureEvent.setPageName("Login Type Tracking");
                omnitureEvent.setSignInType("Facebook");
                omnitureEvent.setPe("lnk_o");
                omnitureEvent.setPev2("Login Type Tracking");
                omnitureEvent.setCustomerFavoriteCount(Integer.toString(MiscFusedDataManager.getInstance().getFavoriteTeams().size()));
                // Sent only when every field above was built without throwing. Otherwise the catch
                // logs the exception and no event is sent.
                TrackingManager.track(omnitureEvent);
            } catch (Exception e) {
                FanLog.e(TAG, "Exception", e);
            }
        }
    }
}

/*
 * Builds the payment-choice screen from the site's configured payment options. It shows a card
 * button for account checkout, one wallet button for each PayPal, Visa Checkout or Masterpass
 * option, and sign-in and create-account buttons for signed-out users. Tapping an option calls
 * initCheckout, which shows a progress dimmer and asks the checkout data manager to initialize
 * that type; on completion it posts tracking and launchCheckout to the UI thread. When started
 * with the Masterpass status extra, the activity first handles the redirect's result extras. The
 * isUpdatingPayment flag makes it return a result and finish after launching checkout or on back.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager.CheckoutType;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MasterpassCheckoutInformation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MasterpassInitializationInformation;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.util.List;

/**
 * Lets the user choose a payment method and starts the matching checkout flow. Also handles the
 * result of the Masterpass redirect. Signed-out users are offered sign in and account creation.
 */

public class ChoosePaymentActivity extends BaseDalbenexActivity {

    /**
     * Log tag used when building a tracking event fails.
     */
    private static final String TAG = "Choose payment";

    /**
     * Read from the IS_UPDATING_PAYMENT_METHOD extra; a missing extra leaves it false, so the
     * activity stays open after launching a checkout.
     */
    private boolean isUpdatingPayment = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // The redirect result is handled before the layout is added, so a success starts
            // checkout at once; the rest of the screen is still built afterwards.
            if (getIntent().hasExtra(MASTERPASS_STATUS)) {
                //this is coming in from the masterpass redirect
                handleMasterpassIntent();
            }

            isUpdatingPayment = getIntent().getBooleanExtra("IS_UPDATING_PAYMENT_METHOD", false);
        }

        addActivityLayout(R.layout.dalbenex_layout_choose_payment_activity);
        getToolbar().setTitle(getString(R.string.dalbenex_choose_payment_activity));
        getToolbar().hideAllIcons();
        getToolbar().showBackIcon();
        LinearLayout checkoutWithOthersLayout = findViewById(R.id.checkout_with_others);
        DalbenexButton creditOrDebitButton = findViewById(R.id.credit_or_debit_button);
        DalbenexStyledTextView signInEarnFancashText = findViewById(R.id.sign_in_earn_fancash_text);
        DalbenexButton signInButton = findViewById(R.id.choose_payment_sign_in_button);
        DalbenexButton createAccountButton = findViewById(R.id.choose_payment_create_account_button);
        TextView orText = findViewById(R.id.or_text);

        // The order of this list sets the order of the wallet buttons added below.
        List<CheckoutType> paymentOptions = SiteSettingsFusedDataManager.getInstance().getPaymentOptions();
        boolean hasDalbenexAccountCheckout = paymentOptions.contains(CheckoutType.DALBENEX_ACCOUNT_CHECKOUT);
        // The card button is hidden when account checkout is not among the options.
        ViewUtils.showOrHideViews(hasDalbenexAccountCheckout, creditOrDebitButton);

        if (hasDalbenexAccountCheckout) {
            creditOrDebitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card button initializes with UNSET rather than
                    // DALBENEX_ACCOUNT_CHECKOUT; launchCheckout sends UNSET to the same standard
                    // checkout screen.
                    initCheckout(CheckoutType.UNSET);
                }
            });
        }

        // The "or" divider and the wallet area are only shown when there is an option besides the
        // card button. For example, [DALBENEX_ACCOUNT_CHECKOUT] alone hides them, while
        // [DALBENEX_ACCOUNT_CHECKOUT, PAY_PAL_CHECKOUT] shows them with one PayPal button.
        if (paymentOptions.size() == 0 || (hasDalbenexAccountCheckout && paymentOptions.size() == 1)) {
            ViewUtils.showOrHideViews(false, checkoutWithOthersLayout, orText);
        } else {
            ViewUtils.showOrHideViews(true, checkoutWithOthersLayout, orText);

            // Only the three wallet types add a button here; account checkout and any other type
            // are skipped, and a repeated entry would add a second identical button.
            for (CheckoutType paymentMethod : paymentOptions) {
                if (paymentMethod == CheckoutType.PAY_PAL_CHECKOUT) {
                    // Inflated without attaching to the parent so that addCheckoutButton can add
                    // it and bind its click listener.
                    ImageButton paypalCheckoutButton = (ImageButton) getLayoutInflater().inflate(R.layout.dalbenex_layout_paypal_checkout_button, checkoutWithOthersLayout, false);
                    addCheckoutButton(paypalCheckoutButton, checkoutWithOthersLayout, CheckoutType.PAY_PAL_CHECKOUT);
                } else if (paymentMethod == CheckoutType.VISA_CHECKOUT) {
                    ImageButton visaCheckoutButton = (ImageButton) getLayoutInflater().inflate(R.layout.dalbenex_layout_visa_checkout_button, checkoutWithOthersLayout, false);
                    addCheckoutButton(visaCheckoutButton, checkoutWithOthersLayout, CheckoutType.VISA_CHECKOUT);
                } else if (paymentMethod == CheckoutType.MASTERPASS_CHECKOUT) {
                    ImageButton masterpassCheckoutButton = (ImageButton) getLayoutInflater().inflate(R.layout.dalbenex_layout_masterpass_checkout_button, checkoutWithOthersLayout, false);
                    addCheckoutButton(masterpassCheckoutButton, checkoutWithOthersLayout, CheckoutType.MASTERPASS_CHECKOUT);
                }
            }
        }

        // These views are shown only to signed-out users; the next step hides the FanCash text
        // again unless FanCash is also enabled.
        ViewUtils.showOrHideViews(!UserFusedDataManager.getInstance().isUserSignedIn(), signInEarnFancashText, signInButton, createAccountButton);
        boolean shouldShowEarnFanCash = !UserFusedDataManager.getInstance().isUserSignedIn() && SiteSettingsFusedDataManager.getInstance().fanCashEnabled();
        ViewUtils.showOrHideViews(shouldShowEarnFanCash, signInEarnFancashText);

        if (shouldShowEarnFanCash) {
            // The string resource holds HTML markup, which is turned into styled text.
            signInEarnFancashText.setText(HtmlUtils.fromHtml(getString(R.string.dalbenex_sign_in_earn_fancash)));
        }

        if (!UserFusedDataManager.getInstance().isUserSignedIn()) {
            signInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.launchSignIn(ChoosePaymentActivity.this, true, false);
                    // Finishing removes this screen from the back stack, so leaving sign-in does
                    // not return here.
                    finish();
                }
            });
            createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.launchCreateAccount(ChoosePaymentActivity.this, true);
                    finish();
                }
            });
        }

        // Runs on every creation of the activity, including re-creation.
        doCheckoutStartTracking();

        // Clears any stored guest account when the user is signed out or the status is no user.
        if (!UserFusedDataManager.getInstance().isUserSignedIn() || UserFusedDataManager.getInstance().getSignInStatus() == UserFusedDataManager.SignInStatus.STATUS_NO_USER) {
            UserFusedDataManager.getInstance().setGuestAccount(null);
        }
    }

    /**
     * Extra keys read from the Masterpass redirect intent; SUCCESS, CANCEL and FAILURE are the
     * status values that handleMasterpassIntent compares against.
     */
    private static final String OAUTH_TOKEN = "oauth_token";
    private static final String OAUTH_VERIFIER = "oauth_verifier";
    private static final String CHECKOUT_ID = "checkoutId";
    private static final String MASTERPASS_STATUS = "mpstatus";
    private static final String CHECKOUT_RESOURCE_URL = "checkout_resource_url";
    private static final String SUCCESS = "success";
    private static final String CANCEL = "cancel";
    private static final String FAILURE = "failure";

    /**
     * Adds the inflated button to the wallet layout and binds it to initCheckout with its own
     * checkout type.
     */
    private void addCheckoutButton(View checkoutButton, ViewGroup parent, final CheckoutType paymentTypeToInit) {
        parent.addView(checkoutButton);
        checkoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initCheckout(paymentTypeToInit);
            }
        });
    }

    /**
     * Shows the dimmer, then starts asynchronous initialization. The success callback may arrive
     * off the main thread, so tracking and launchCheckout are posted with runOnUiThread. On error,
     * the snackbar offers the manager's retry callback and hides the progress bar.
     */
    private void initCheckout(final CheckoutType paymentTypeToInit) {
        showOrHideDimmerWithProgressBar(true);
        CheckoutFusedDataManager.getInstance().initializeCheckout(paymentTypeToInit, new DataManagerCallback<Void>() {
            @Override
            public void onBackgroundTasksComplete(@Nullable Void result) {
                ChoosePaymentActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The login-type event is chosen from the sign-in status as it stands
                        // after initialization: guest account or existing user.
                        if (UserFusedDataManager.getInstance().getSignInStatus() == UserFusedDataManager.SignInStatus.STATUS_GUEST_ACCOUNT) {
                            doLoginTypeTrackingGuestAccount();
                        } else {
                            doLoginTypeTrackingSignedInUser();
                        }

                        // Tests the type now held by the manager, while launchCheckout below uses
                        // the type that was requested.
                        if (CheckoutFusedDataManager.getInstance().getCheckoutType().equals(CheckoutType.MASTERPASS_CHECKOUT)) {
                            doStartMasterpassTracking();
                        }
                        launchCheckout(paymentTypeToInit);
                    }
                });
            }

            @Override
            public void onError(String errorMessage, RetryOnErrorCallback retryCallback) {
                showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryCallback);
            }
        });

        // For Masterpass, the Custom Tabs binding runs alongside initialization rather than after
        // it.
        if (paymentTypeToInit.equals(CheckoutType.MASTERPASS_CHECKOUT)) {
            // Binds a Custom Tabs service for the given package name; once connected, it warms up
            // the browser and hints the Masterpass redirect URL so the later launch can open
            // faster.
            CustomTabsClient.bindCustomTabsService(this, getApplicationContext().getPackageName(), new CustomTabsServiceConnection() {
                @Override
                public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                    client.warmup(0L);
                    CustomTabsSession session = client.newSession(null);
                    session.mayLaunchUrl(Uri.parse(CheckoutFusedDataManager.getFullMasterpassRedirectUrl()), null, null);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Shown when the Custom Tabs service connection drops, not when initialization
                    // fails.
                    showErrorSnackbarOnUIThread("Please install or update chrome to use Masterpass", null);
                }
            });
        }
    }

    /**
     * Hides the dimmer first so it is gone before the next screen opens.
     * DALBENEX_ACCOUNT_CHECKOUT, GUEST_CHECKOUT and UNSET all open the standard checkout screen.
     * Masterpass uses the initialization information the manager holds once initializeCheckout has
     * completed.
     */
    private void launchCheckout(CheckoutType checkoutTypeToLaunch) {
        showOrHideDimmerWithProgressBar(false);
        switch (checkoutTypeToLaunch) {
            case DALBENEX_ACCOUNT_CHECKOUT:
            case GUEST_CHECKOUT:
            case UNSET:
                Navigator.launchCheckout(this);
                break;
            case PAY_PAL_CHECKOUT:
                Navigator.launchPaypal(this);
                break;
            case VISA_CHECKOUT:
                Navigator.launchVisaCheckout(this);
                break;
            case MASTERPASS_CHECKOUT:
                MasterpassInitializationInformation masterpassInformation = CheckoutFusedDataManager.getInstance().getMasterpassInitializationInformation();
                Navigator.launchMasterpass(this, masterpassInformation);
                break;
        }

        // When updating a payment method, the caller gets RESULT_OK as soon as the next screen
        // starts, and this activity closes.
        if (isUpdatingPayment) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Does nothing when extras or the status are null. On success, it copies the four redirect
     * values into a new info object, stores it in the checkout manager and opens checkout. Cancel,
     * failure and any other status show a matching error message instead.
     */
    private void handleMasterpassIntent() {
        Bundle masterpassExtras = getIntent().getExtras();
        if (masterpassExtras != null) {
            MasterpassCheckoutInformation masterpassCheckoutInformation = new MasterpassCheckoutInformation();
            String status = masterpassExtras.getString(MASTERPASS_STATUS);
            //if this isn't true there was an issue
            if (status != null) {
                // The status is set on every path, but the object is handed to the manager only in
                // the success case.
                masterpassCheckoutInformation.setStatus(status);
                switch (status) {
                    case SUCCESS:
                        masterpassCheckoutInformation.setOauthToken(masterpassExtras.getString(OAUTH_TOKEN));
                        masterpassCheckoutInformation.setOauthVerifier(masterpassExtras.getString(OAUTH_VERIFIER));
                        masterpassCheckoutInformation.setCheckoutId(masterpassExtras.getString(CHECKOUT_ID));
                        masterpassCheckoutInformation.setCheckoutResourceUrl(masterpassExtras.getString(CHECKOUT_RESOURCE_URL));

                        CheckoutFusedDataManager.getInstance().setMasterpassInfo(masterpassCheckoutInformation);
                        Navigator.launchCheckout(this);
                        break;
                    case CANCEL:
                        showErrorSnackbar(getString(R.string.dalbenex_masterpass_canceled));
                        break;
                    case FAILURE:
                        showErrorSnackbar(getString(R.string.dalbenex_masterpass_failed));
                        break;
                    default:
                        showErrorSnackbar(getString(R.string.dalbenex_masterpass_general_error));
                        break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When updating, the caller gets RESULT_CANCELED before the activity finishes;
        // super.onBackPressed still runs afterwards.
        if(isUpdatingPayment) {
            setResult(RESULT_CANCELED);
            finish();
        }

        super.onBackPressed();
    }

    /**
     * Sends a login-type link event with account type "Guest". Any exception while building or
     * sending it is caught and logged, so it cannot stop the checkout launch that follows in
     * initCheckout.
     */
    private void doLoginTypeTrackingGuestAccount() {
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName("Login Type Tracking");
            event.setPev2("Login Type Tracking");
            event.setPe("lnk_o");
            event.setSignInType("Direct");
            event.setAccountType("Guest");
            event.setAction("Login Type Tracking");
            event.setClickInteraction("Login Type Tracking");
            TrackingManager.track(event);
        } catch (Exception e) {
            FanLog.e(TAG, "Exception creating tracking event", e);
        }
    }

    /**
     * Same event as the guest version but with account type "Existing"; failures are logged at
     * verbose level.
     */
    private void doLoginTypeTrackingSignedInUser() {

        try {
            OmnitureEvent event = new OmnitureEvent(this);
            event.setPageName("Login Type Tracking");
            event.setPev2("Login Type Tracking");
            event.setPe("lnk_o");
            event.setSignInType("Direct");
            event.setAccountType("Existing");
            event.setAction("Login Type Tracking");
            event.setClickInteraction("Login Type Tracking");
            TrackingManager.track(event);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Page view for the start of checkout, with a "checkout" and "login" breadcrumb as the page
     * name.
     */
    private void doCheckoutStartTracking() {
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            String page = TrackingManager.createPageNameBreadCrumb("checkout", "login");
            event.setPageName(page);
            event.setPageType("checkoutstart");
            // Prepends event8 to the standard event list, giving "event8," followed by that list.
            String events = String.format("%s,%s", "event8", TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            event.setEvents(events);
            TrackingManager.track(event);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * Masterpass page view, sent from initCheckout only when the manager's checkout type is
     * Masterpass after initialization.
     */
    private void doStartMasterpassTracking() {
        try {
            OmnitureEvent event = new OmnitureEvent(this);
            String page = TrackingManager.createPageNameBreadCrumb("checkout", "masterpass");
            event.setPageName(page);
            event.setPageType("checkoutmasterpass");
            event.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(event);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }
}

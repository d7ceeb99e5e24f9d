/*
 * Runs a checkout that, for guest checkout, goes from a payment step (card plus billing address)
 * to a shipping step and then to an order review, while every other checkout type opens directly
 * on the review. The current step is held in the currentState string. switchToView replaces it
 * together with the scroll container's single child, and the back button, address-type lookup and
 * saved instance state all read it. All order data lives in the CheckoutFusedDataManager
 * singleton: text watchers, focus listeners and spinner listeners write into it field by field,
 * and its asynchronous callbacks post their view work through ThreadUtils.runOnUiThread before
 * hiding the dimmer and redrawing the review view. Results from the card, address, payment-method
 * and shipping-method pickers come back through onActivityResult, keyed by the request code
 * constants.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DisplayModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Country;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CreditCard;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressField;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressType;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardField;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CreditCardFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAvailableShippingMethod;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCheckoutInformation;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCheckoutOrderReviewEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCheckoutPaymentEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCheckoutShippingEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.tracking.FirebaseLogHelper;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.PurchaseAnswersEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingStrings;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.AddressView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CheckoutReviewOrderView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.CountdownSliverTimerView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.PaymentView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.ProgressIndicatorView;
import com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen.ShippingView;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.KeyboardUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.TaxDutyChooser;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.CouponData;

import java.math.BigDecimal;
import java.util.List;

/**
 * Activity that walks the user through the checkout steps.
 */
public class CheckoutActivity extends BaseDalbenexActivity {

    /**
     * The constant REQUEST_CODE_CHOOSE_CHECKOUT_SHIPPING_ADDRESS.
     */
    public static final int REQUEST_CODE_CHOOSE_CHECKOUT_SHIPPING_ADDRESS = 5;

    /**
     * The constant REQUEST_CODE_CHOOSE_CHECKOUT_BILLING_ADDRESS.
     */
    public static final int REQUEST_CODE_CHOOSE_CHECKOUT_BILLING_ADDRESS = 10;

    /**
     * The constant REQUEST_CODE_CHOOSE_CREDIT_CARD.
     */
    public static final int REQUEST_CODE_CHOOSE_CREDIT_CARD = 15;

    /**
     * The constant REQUEST_CODE_CHOOSE_PAYMENT_METHOD.
     */
    public static final int REQUEST_CODE_CHOOSE_PAYMENT_METHOD = 20;

    /**
     * The constant REQUEST_CODE_CHOOSE_SHIPPING_METHOD.
     */
    public static final int REQUEST_CODE_CHOOSE_SHIPPING_METHOD = 25;
    private static final String TAG = "CheckoutActivity";
    /**
     * Bundle key under which currentState survives recreation; onCreate reads it with a "Payment"
     * fallback, and onRestoreInstanceState reads it again afterwards.
     */
    private static final String CURRENT_STATE_KEY = "CurrentState";
    /**
     * Shared singleton that holds all checkout data for every step; onDestroy detaches this
     * activity's callback and wipes the data only when the activity is finishing.
     */
    private CheckoutFusedDataManager checkoutFusedDataManager;
    private ScrollView checkoutViewContainer;
    /**
     * One of "Payment", "Shipping" or "Review Order". These strings are compared by exact text in
     * onCreate, switchToView, getAddressTypeFromCurrentState, updateAddressField and
     * onBackPressed, so a new or renamed step must be spelled identically in all of them.
     */
    private String currentState = "Payment";
    private ProgressIndicatorView progressIndicator;

    /**
     * Builds the screen and picks the opening step: a saved step wins, otherwise guest checkout
     * starts at "Payment" and every other checkout type jumps to "Review Order" with the step
     * indicator hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a freshly created activity the field is still null, so this always picks up the
        // shared singleton before anything below uses it.
        if (checkoutFusedDataManager == null) {
            checkoutFusedDataManager = CheckoutFusedDataManager.getInstance();
        }
        addActivityLayout(R.layout.dalbenex_checkout_layout);

        getToolbar().setTitle(getString(R.string.dalbenex_checkout_activity));
        getToolbar().hideAllIcons();
        getToolbar().showBackIcon();

        checkoutViewContainer = findViewById(R.id.checkout_container);
        progressIndicator = findViewById(R.id.progress_indicator);

        CountdownSliverTimerView globalBanner = findViewById(R.id.global_banner);
        setupGlobalBanner(globalBanner);

        // Example: a guest who rotates the device on the shipping step saved "Shipping" in
        // onSaveInstanceState, so this branch restores it and the switch below rebuilds the
        // shipping view instead of starting again at payment.
        if (savedInstanceState != null) {
            currentState = savedInstanceState.getString(CURRENT_STATE_KEY, "Payment");
        }  else if (checkoutFusedDataManager.getCheckoutType()
                != CheckoutFusedDataManager.CheckoutType.GUEST_CHECKOUT) {
            currentState = "Review Order";
            progressIndicator.setVisibility(View.GONE);
        }

        // Each case adds at most one view, which keeps the container at a single child as
        // getExistingReviewOrderView expects when it looks only at child 0. A name that matches no
        // case leaves the container empty.
        switch (currentState) {
            case "Payment":
                checkoutViewContainer.addView(getEnterPaymentInformationView());
                break;
            case "Shipping":
                checkoutViewContainer.addView(getEnterShippingInformationView());
                break;
            case "Review Order":
                // When data is not ready yet, and the checkout type is not
                // DALBENEX_ACCOUNT_CHECKOUT, the container is left empty behind the dimmer. The
                // address callback below adds the review view once data arrives.
                if (!checkoutFusedDataManager.isReadyToReviewOrder() &&
                        checkoutFusedDataManager.getCheckoutType()
                                != CheckoutFusedDataManager.CheckoutType.DALBENEX_ACCOUNT_CHECKOUT) {
                    // The dimmer stays up until the address callback registered below reports
                    // back, because that callback is what hides it and attaches the deferred
                    // review view.
                    showOrHideDimmerWithProgressBar(true);
                    if (checkoutFusedDataManager.getCheckoutType()
                            == CheckoutFusedDataManager.CheckoutType.VISA_CHECKOUT) {
                        // This callback only refreshes the payment line of a review view that is
                        // already in the container; if the review view has not been added yet, the
                        // call does nothing and setPaymentInfo runs later inside
                        // updateReviewOrderUI.
                        checkoutFusedDataManager.setVisaCheckoutCardInfoCallback(new DataManagerCallback<Void>() {
                            @Override
                            public void onBackgroundTasksComplete(Void arg) {
                                ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        CheckoutReviewOrderView existingReviewOrderView = getExistingReviewOrderView();
                                        if (existingReviewOrderView != null) {
                                            setPaymentInfo(existingReviewOrderView);
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {
                                showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryOnErrorCallback);
                            }
                        });
                    }
                } else {
                    checkoutViewContainer.addView(getReviewOrderView());
                }

                // Registered on every "Review Order" start, not just the waiting case, so later
                // address results from the data manager also refresh an already attached review
                // view. onDestroy sets it back to null.
                checkoutFusedDataManager.setCheckoutAddressCallback(
                        new DataManagerCallback<MapiCheckoutInformation>() {
                    @Override
                    public void onBackgroundTasksComplete(MapiCheckoutInformation data) {
                        ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                            @Override
                            public void run() {
                                showOrHideDimmerWithProgressBar(false);

                                // An empty container means the review view was deferred above
                                // because data was not ready; otherwise the view already exists
                                // and redraw refills it in place rather than adding a second
                                // child.
                                if (checkoutViewContainer.getChildCount() == 0) {
                                    checkoutViewContainer.addView(getReviewOrderView());
                                } else {
                                    redraw();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {
                        showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryOnErrorCallback);
                    }
                });

                break;
            default:
        }
        // Set after the switch so the indicator reflects the saved or chosen step, even for
        // non-guest types where it was just hidden.
        progressIndicator.setState(currentState);
    }

    /**
     * Builds the payment step. It wires every card and billing-address field to the data manager,
     * loads country and state lists in the background, and on continue confirms the billing
     * address before moving to shipping.
     */
    private PaymentView getEnterPaymentInformationView() {
        final PaymentView paymentView = new PaymentView(this);

        // Each field gets its own watcher and focus listener that capture the field constant, so
        // one generic handler serves all card fields and knows which value it is editing.
        for (CreditCardField creditCardField : CreditCardField.values()) {
            paymentView.setCardTextWatcher(creditCardField,
                    getCardTextWatcher(creditCardField, paymentView));
            paymentView.setCardFocusListener(creditCardField,
                    getCardFocusListener(creditCardField, paymentView));
        }

        for (AddressField addressField : AddressField.values()) {
            paymentView.setAddressTextWatcher(addressField,
                    getAddressTextWatcher(addressField, paymentView));
            // The address type is fixed at billing for focus checks. The text watchers pick
            // the type from currentState instead.
            paymentView.setAddressFocusListener(addressField,
                    getAddressFocusListener(addressField, paymentView, AddressType.BILLING));
        }

        // Countries and states load asynchronously. CheckoutLoadCountriesAndStatesCallback fills
        // the spinners, selects the stored country and state, and only then attaches the spinner
        // selection listeners.
        Address billingAddress = checkoutFusedDataManager.getAddressByType(AddressType.BILLING);
        AddressFusedDataManager.getInstance().getCountriesAndStatesForAddress(billingAddress,
                new CheckoutLoadCountriesAndStatesCallback(paymentView, billingAddress));

        // Prefills the form from the data manager, so returning from the review step shows the
        // billing address and card the guest already entered.
        paymentView.displayAddress(checkoutFusedDataManager.getCurrentBillingAddress());
        paymentView.displayCardInformation(checkoutFusedDataManager.getGuestEnteredCreditCard());

        paymentView.setContinueButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideDimmerWithProgressBar(true);
                KeyboardUtils.hideKeyboard(CheckoutActivity.this);
                // The address type is resolved from currentState at click time; on this view the
                // step is "Payment", so the billing address is confirmed.
                checkoutFusedDataManager.confirmAddressOnApi(getAddressTypeFromCurrentState(),
                        new DataManagerCallback<MapiCheckoutInformation>() {
                            @Override
                            public void onBackgroundTasksComplete(MapiCheckoutInformation data) {
                                ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only a successful confirmation advances. switchToView
                                        // discards this view and its listeners and builds a new
                                        // shipping view, after which the indicator and scroll
                                        // position are updated to match.
                                        switchToView("Shipping");
                                        progressIndicator.setState(currentState);
                                        checkoutViewContainer.fullScroll(ScrollView.FOCUS_UP);
                                        showOrHideDimmerWithProgressBar(false);
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {
                                // On failure the user stays on this step; the helper hides the
                                // dimmer and shows the error text in an update-address dialog.
                                showAddressErrorDialogOnUiThread(errorMessage);
                            }
                        });
            }
        });
        // Logged every time this view is built, including when back navigation from a later step
        // rebuilds it.
        FabricWrapper.logEnterCheckoutPayment(new FabricCheckoutPaymentEvent());
        return paymentView;
    }

    /**
     * Builds the shipping step. Like the payment view, it loads countries and states for the
     * stored shipping address and writes each field change into the data manager, with a switch
     * that reuses the billing address.
     */
    private ShippingView getEnterShippingInformationView() {
        final ShippingView shippingView = new ShippingView(this);
        AddressFusedDataManager addressDataManager = AddressFusedDataManager.getInstance();

        Address shippingAddress = checkoutFusedDataManager.getAddressByType(AddressType.SHIPPING);
        addressDataManager.getCountriesAndStatesForAddress(shippingAddress,
                new CheckoutLoadCountriesAndStatesCallback(shippingView, shippingAddress));

        // The switch state is set before its listener is attached further down, so restoring the
        // stored flag here does not run the listener or rewrite the fields.
        shippingView.setBillingAddressSwitchState(
                checkoutFusedDataManager.shouldUseBillingAddressForShipping());

        shippingView.displayAddress(checkoutFusedDataManager.getCurrentShippingAddress());

        // Focus checks on this view validate against SHIPPING, while the text watchers resolve the
        // type from currentState, which is "Shipping" while this view is shown.
        for (AddressField addressField : AddressField.values()) {
            shippingView.setTextWatcher(addressField, getAddressTextWatcher(addressField, shippingView));
            shippingView.setAddressFocusListener(addressField, getAddressFocusListener(addressField, shippingView, AddressType.SHIPPING));
        }

        shippingView.setUseBillingAddressAsShippingSwitchListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag always follows the switch, whoever changed it.
                checkoutFusedDataManager.setUseBillingAddressForShipping(isChecked);
                // The fields are rewritten only when doesUserToggleUseBillingAddressAsShipping
                // returns true: checked shows the current billing address, unchecked passes null
                // to displayAddress. When isUserModifiyingShippingAddress turns the switch off,
                // that method returns false, so only the stored flag changes.
                if (shippingView.doesUserToggleUseBillingAddressAsShipping()) {
                    Address displayShippingAddress = isChecked ?
                            checkoutFusedDataManager.getCurrentBillingAddress() : null;
                    shippingView.displayAddress(displayShippingAddress);
                }
            }
        });

        shippingView.setReviewOrderButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrHideDimmerWithProgressBar(true);
                // Same confirm flow as the payment step, but on "Shipping" the type resolves to
                // SHIPPING and success moves on to "Review Order".
                checkoutFusedDataManager.confirmAddressOnApi(getAddressTypeFromCurrentState(),
                        new DataManagerCallback<MapiCheckoutInformation>() {
                            @Override
                            public void onBackgroundTasksComplete(MapiCheckoutInformation data) {
                                ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        switchToView("Review Order");
                                        progressIndicator.setState(currentState);
                                        checkoutViewContainer.fullScroll(ScrollView.FOCUS_UP);
                                        showOrHideDimmerWithProgressBar(false);
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {
                                showAddressErrorDialogOnUiThread(errorMessage);
                            }
                        });
            }
        });
        FabricWrapper.logEnterCheckoutShipping(new FabricCheckoutShippingEvent());
        return shippingView;
    }

    /**
     * Used as the onError handler of both confirm calls. It posts to the UI thread, then hides the
     * dimmer before showing the dialog so the user can still edit the form behind it.
     */
    void showAddressErrorDialogOnUiThread(final String errorMessage) {
        ThreadUtils.runOnUiThread(this, new Runnable() {
            @Override
            public void run() {
                showOrHideDimmerWithProgressBar(false);
                new AlertDialog.Builder(CheckoutActivity.this)
                        .setMessage(errorMessage)
                        .setTitle(R.string.dalbenex_update_address)
                        .setCancelable(true)
                        .setNeutralButton(R.string.dalbenex_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Builds the review step. updateReviewOrderUI fills totals, addresses and payment; then
     * listeners are attached whose targets depend on the checkout type, either steps inside this
     * activity or picker screens whose results return through onActivityResult.
     */
    private CheckoutReviewOrderView getReviewOrderView() {
        final CheckoutReviewOrderView checkoutReviewOrderView =
                new CheckoutReviewOrderView(this);

        updateReviewOrderUI(checkoutReviewOrderView);

        setUpCouponContainerListeners(checkoutReviewOrderView);

        boolean isExpressCheckout = checkoutFusedDataManager.getCheckoutType()
                == CheckoutFusedDataManager.CheckoutType.DALBENEX_ACCOUNT_CHECKOUT;

        // The CVV container is shown only for DALBENEX_ACCOUNT_CHECKOUT.
        checkoutReviewOrderView.showCvvContainer(isExpressCheckout);

        checkoutReviewOrderView.setPaymentListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest checkout returns to its own payment step. VISA_CHECKOUT, PAY_PAL_CHECKOUT
                // and MASTERPASS_CHECKOUT open a payment-method chooser whose OK result finishes
                // this activity, and every other type opens the saved-card list.
                if (checkoutFusedDataManager.getCheckoutType()
                        == CheckoutFusedDataManager.CheckoutType.GUEST_CHECKOUT) {
                    switchToView("Payment");
                    // setStateBack runs after switchToView, so it receives the step just switched
                    // to.
                    progressIndicator.setStateBack(currentState);
                } else {
                    if (checkoutFusedDataManager.getCheckoutType() == CheckoutFusedDataManager.CheckoutType.VISA_CHECKOUT
                            || checkoutFusedDataManager.getCheckoutType() == CheckoutFusedDataManager.CheckoutType.PAY_PAL_CHECKOUT
                            || checkoutFusedDataManager.getCheckoutType() == CheckoutFusedDataManager.CheckoutType.MASTERPASS_CHECKOUT) {
                        Navigator.launchChoosePaymentForResult(CheckoutActivity.this, REQUEST_CODE_CHOOSE_PAYMENT_METHOD);
                    } else {
                        Navigator.launchCreditCardsForResult(CheckoutActivity.this, REQUEST_CODE_CHOOSE_CREDIT_CARD);
                    }

                }
            }
        });

        // When the buttons stay visible, guest checkout returns to its own steps and other types
        // open the address book.
        if (checkoutFusedDataManager.shouldHideAddressActionButton()) {
            checkoutReviewOrderView.hideAddressActionButton(AddressType.BILLING);
            checkoutReviewOrderView.hideAddressActionButton(AddressType.SHIPPING);
        } else {
            checkoutReviewOrderView.setBillingListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkoutFusedDataManager.getCheckoutType()
                            == CheckoutFusedDataManager.CheckoutType.GUEST_CHECKOUT) {
                        switchToView("Payment");
                        progressIndicator.setStateBack(currentState);
                    } else {
                        Navigator.launchAddressBookForResult(CheckoutActivity.this,
                                REQUEST_CODE_CHOOSE_CHECKOUT_BILLING_ADDRESS);
                    }
                }
            });

            checkoutReviewOrderView.setShippingListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkoutFusedDataManager.getCheckoutType()
                            == CheckoutFusedDataManager.CheckoutType.GUEST_CHECKOUT) {
                        switchToView("Shipping");
                        progressIndicator.setStateBack(currentState);
                    } else {
                        Navigator.launchAddressBookForResult(CheckoutActivity.this,
                                REQUEST_CODE_CHOOSE_CHECKOUT_SHIPPING_ADDRESS);
                    }
                }
            });
        }

        checkoutReviewOrderView.setShippingMethodSelectedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen method comes back under REQUEST_CODE_CHOOSE_SHIPPING_METHOD, where an
                // unchanged rate ID skips the update request.
                Navigator.launchChooseShippingMethodForResult(CheckoutActivity.this,
                        REQUEST_CODE_CHOOSE_SHIPPING_METHOD);
            }
        });

        checkoutReviewOrderView.setApplyGiftCardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(CheckoutActivity.this);
                String giftCardNumber = checkoutReviewOrderView.getGiftCardNumber();
                String giftCardPin = checkoutReviewOrderView.getGiftCardPin();

                // A blank number is rejected locally with no request. The PIN may still be empty;
                // GiftCardCallback reveals the PIN field when the error text matches the
                // pin-required string.
                if (StringUtils.isBlank(giftCardNumber)) {
                    showErrorSnackbar(getString(R.string.dalbenex_gift_card_number_required));
                } else {
                    showOrHideDimmerWithProgressBar(true);
                    CheckoutFusedDataManager.getInstance().applyGiftCard(giftCardNumber, giftCardPin,
                            new GiftCardCallback(checkoutReviewOrderView));
                }
            }
        });

        checkoutReviewOrderView.setFinishOrderButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dimmer goes up before the CVV check, so the early return below depends on
                // showErrorSnackbarAndHideProgressBarOnUIThread to take it down again.
                showOrHideDimmerWithProgressBar(true);
                boolean conditionToCheckoutFailed;

                if (checkoutFusedDataManager.getCheckoutType()
                        == CheckoutFusedDataManager.CheckoutType.DALBENEX_ACCOUNT_CHECKOUT) {
                    // Only DALBENEX_ACCOUNT_CHECKOUT shows the CVV field (see showCvvContainer).
                    // The order cannot be placed until setEnteredCvv accepts the entered value.
                    if (!checkoutFusedDataManager.setEnteredCvv(checkoutReviewOrderView.getCvvFieldData())) {
                        showErrorSnackbarAndHideProgressBarOnUIThread(
                                getString(R.string.dalbenex_missing_cvv_error), null);
                        return;
                    }
                }
                // checkout reports a boolean in addition to the callback. A false result shows the
                // generic problem message here, separately from failures that arrive later through
                // onError.
                conditionToCheckoutFailed = !checkoutFusedDataManager.checkout(
                        new DataManagerCallback<String>() {
                            @Override
                            public void onBackgroundTasksComplete(String unused) {
                                ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        showOrHideDimmerWithProgressBar(false);
                                        Navigator.launchCheckoutConfirmation(CheckoutActivity.this);
                                    }
                                });

                                //Purchase complete, log events
                                float orderTotal = CheckoutFusedDataManager.getInstance().
                                        getOrderTotal();
                                FabricWrapper.purchaseAnswersEvent(new PurchaseAnswersEvent(
                                        new BigDecimal(orderTotal), CurrencyUtils.CurrencyTypes.USD,
                                        true));
                            }

                            @Override
                            public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {
                                showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryOnErrorCallback);
                            }
                        });
                if (conditionToCheckoutFailed) {
                    showErrorSnackbarAndHideProgressBarOnUIThread(
                            getString(R.string.dalbenex_standard_error_there_was_a_problem), null);
                }
            }
        });
        // Both tracking calls fire each time a review view is built, including rebuilds after a
        // guest steps back and forward again.
        doReviewOrderVisitTracking();
        FabricWrapper.logEnterCheckoutOrderReview(new FabricCheckoutOrderReviewEvent(
                checkoutFusedDataManager.getCheckoutType().getKey()));
        return checkoutReviewOrderView;
    }

    /**
     * Refills every section of a review view from the data manager. It serves both to populate a
     * new view and to refresh after any change, and it hides the dimmer itself first, so async
     * callers that end here need no further dimmer step.
     */
    private void updateReviewOrderUI(CheckoutReviewOrderView checkoutReviewOrderView) {
        showOrHideDimmerWithProgressBar(false);
        final AddressFusedDataManager addressDataManager = AddressFusedDataManager.getInstance();

        // When data is not ready, the no-information view is toggled with false and every other
        // section keeps whatever it showed before.
        if (!checkoutFusedDataManager.isReadyToReviewOrder()) {
            checkoutReviewOrderView.toggleNoCheckoutInformationView(false);
        } else {
            checkoutReviewOrderView.toggleNoCheckoutInformationView(true);
            // The flag is true when fewer than two methods are available and is passed on as the
            // arrows argument as is. Example: 1 method gives true, 3 methods give false.
            boolean showArrowsInShippingMethodSection = checkoutFusedDataManager.getAvailableShippingMethods().size() < 2;
            checkoutReviewOrderView.setShippingMethodSelected(new DisplayModelConverter().convertShippingMethodToDisplayShippingMethod(
                    checkoutFusedDataManager.getSelectedShippingMethod(), null,
                            checkoutFusedDataManager.getAvailableShippingMethods()),
                                showArrowsInShippingMethodSection);
            setPaymentInfo(checkoutReviewOrderView);
            checkoutReviewOrderView.setAddress(checkoutFusedDataManager.getBillingAddressToDisplay(), AddressType.BILLING);
            checkoutReviewOrderView.setAddress(checkoutFusedDataManager.getShippingAddressToDisplay(), AddressType.SHIPPING);
            checkoutReviewOrderView.setItemTotal(checkoutFusedDataManager.getMerchandiseTotal());


            // The fan cash row is shown only for a positive total; zero or a negative value hides
            // it.
            float fanCashTotal = checkoutFusedDataManager.getFanCashTotal();

            if (fanCashTotal > 0) {
                checkoutReviewOrderView.setFanCashAppliedValue(checkoutFusedDataManager.getFanCashTotal());
                checkoutReviewOrderView.setFanCashVisibility(true);
            } else {
                checkoutReviewOrderView.setFanCashVisibility(false);
            }
            // The same positive-only rule applies to pending payments, which feed the gift card
            // savings row.
            if (checkoutFusedDataManager.getPendingPaymentsApplied() > 0){
                checkoutReviewOrderView.setGiftCardSavings(checkoutFusedDataManager.getPendingPaymentsApplied());
                checkoutReviewOrderView.setGiftCardSavingsVisibility(true);
            } else {
                checkoutReviewOrderView.setGiftCardSavingsVisibility(false);
            }

            checkoutReviewOrderView.setSubTotal(checkoutFusedDataManager.getSubTotal());

            String salesTaxLabelName;

            // getCurrentShippingAddress must return an address once the order is ready, because
            // its country name is read without a null check. TaxDutyChooser turns that country
            // into the string resource used as the tax label.
            String shippingCountry = checkoutFusedDataManager.getCurrentShippingAddress().getCountryName();
            TaxDutyChooser taxDutyChooser = new TaxDutyChooser(shippingCountry, addressDataManager);

            salesTaxLabelName = getString(taxDutyChooser.getTaxFieldLabel());

            checkoutReviewOrderView.setSalesTax(salesTaxLabelName, checkoutFusedDataManager.getSalesTax());

            // No selected method gives a shipping total of 0; otherwise the method's rate is shown
            // as a float.
            checkoutReviewOrderView.setShippingTotal((checkoutFusedDataManager.getSelectedShippingMethod() != null) ?
                    checkoutFusedDataManager.getSelectedShippingMethod().getShippingRate().floatValue() : 0);
            checkoutReviewOrderView.setOrderTotal(checkoutFusedDataManager.getOrderTotal());

            checkoutReviewOrderView.setMapiOrderItems(checkoutFusedDataManager.getShipmentItems());

            // Coupon data is filled last, from a fresh CouponData built from the data manager's
            // current values.
            setCouponData(checkoutReviewOrderView);
        }
    }

    /**
     * Sets payment info.
     *
     * @param checkoutReviewOrderView the checkout review order view
     */
    public void setPaymentInfo(CheckoutReviewOrderView checkoutReviewOrderView) {
        // The checkout type is read from the singleton each time. GUEST_CHECKOUT shows card type
        // and last four digits through a format string, DALBENEX_ACCOUNT_CHECKOUT does the same
        // only when a card is selected, PAY_PAL_CHECKOUT shows a fixed label, and any other type
        // clears the text.
        switch (CheckoutFusedDataManager.getInstance().getCheckoutType()) {
            case GUEST_CHECKOUT:
                checkoutReviewOrderView.setPayment(getString(R.string.dalbenex_credit_card_info_text, checkoutFusedDataManager.getCardTypeForDisplay(), checkoutFusedDataManager.getLast4DigitsOfCurrentCreditCard()));
                break;
            case DALBENEX_ACCOUNT_CHECKOUT:
                if (CheckoutFusedDataManager.getInstance().hasSelectedCreditCard()) {
                    checkoutReviewOrderView.setPayment(getString(R.string.dalbenex_credit_card_info_text,
                            checkoutFusedDataManager.getCardTypeForDisplay(),
                            checkoutFusedDataManager.getLast4DigitsOfCurrentCreditCard()));
                }
                // For DALBENEX_ACCOUNT_CHECKOUT, the payment text is set only when a card is
                // selected. Otherwise the no-payment view is toggled instead.
                checkoutReviewOrderView.toggleNoPaymentView(CheckoutFusedDataManager.getInstance().hasSelectedCreditCard());
                break;
            case PAY_PAL_CHECKOUT:
                checkoutReviewOrderView.setPayment(getString(R.string.dalbenex_pay_with_paypal));
                break;
            case VISA_CHECKOUT:
                // VISA_CHECKOUT reuses the card format string, with its payment label in the
                // card-type slot and the last four digits from its own card info.
                checkoutReviewOrderView.setPayment(getString(R.string.dalbenex_credit_card_info_text,
                        getString(R.string.dalbenex_pay_with_visa), checkoutFusedDataManager.getVisaCheckoutLatest4Digits()));
                checkoutReviewOrderView.setPaymentImage(checkoutFusedDataManager.getVisaCheckoutCardArtUrl());
                checkoutReviewOrderView.setPaymentImageVisibility(true);
                break;
            case MASTERPASS_CHECKOUT:
                // MASTERPASS_CHECKOUT shows only a mark: the text is hidden and
                // setPaymentTapability(false) is applied to the payment row.
                checkoutReviewOrderView.setPaymentImage(getDrawable(R.drawable.dalbenex_masterpass_mark));
                checkoutReviewOrderView.setPaymentImageVisibility(true);
                checkoutReviewOrderView.setPaymentTextVisibility(false);
                checkoutReviewOrderView.setPaymentTapability(false);
                break;
            default:
                checkoutReviewOrderView.setPayment("");
        }
    }

    /**
     * Maps the current step to its address type, none for steps without one.
     */
    private int getAddressTypeFromCurrentState() {
        // Examples: "Shipping" gives SHIPPING, "Payment" gives BILLING, and "Review Order" or any
        // other name gives NONE. confirmAddressOnApi and the spinner listeners rely on this
        // mapping.
        switch (currentState) {
            case "Shipping":
                return AddressType.SHIPPING;
            case "Payment":
                return AddressType.BILLING;
            default:
                return AddressType.NONE;
        }
    }

    /**
     * Sets currentState before building, because the new view's listeners read it, for example
     * through getAddressTypeFromCurrentState when confirming. Guest tracking fires for the payment
     * and shipping steps, and an unknown name falls back to the payment view. Callers update the
     * progress indicator themselves afterwards.
     */
    private void switchToView(String newState) {
        currentState = newState;
        LinearLayout actionView;
        switch (currentState) {
            case "Payment":
                actionView = getEnterPaymentInformationView();
                doGuestCheckoutAddPaymentTracking();
                break;
            case "Shipping":
                actionView = getEnterShippingInformationView();
                doGuestCheckoutShippingInformationTracking();
                break;
            case "Review Order":
                actionView = getReviewOrderView();
                break;
            default:
                actionView = getEnterPaymentInformationView();
        }
        // A ScrollView may host only one direct child, so the old step view must be removed first
        // or addView would throw IllegalStateException.
        checkoutViewContainer.removeAllViews();
        checkoutViewContainer.addView(actionView);
    }

    /**
     * Sets up all the listeners for the coupon container.
     */
    private void setUpCouponContainerListeners(final CheckoutReviewOrderView checkoutReviewOrderView) {
        // Wires the coupon area. Apply rejects an empty code locally; otherwise it sends the code
        // and logs the entry for tracking right away, whatever the server later answers.
        checkoutReviewOrderView.setCouponClick(new CouponClickListener() {
            @Override
            public void onClick(String couponCode, View view) {
                KeyboardUtils.hideKeyboard(CheckoutActivity.this);
                if (StringUtils.isEmpty(couponCode)) {
                    showErrorSnackbar(getString(R.string.dalbenex_please_enter_coupon));
                } else {
                    showOrHideDimmerWithProgressBar(true);
                    checkoutFusedDataManager.applyCoupon(couponCode, true, new AppliedCouponCallback(checkoutReviewOrderView));
                    doAddCouponTracking(couponCode);
                }
            }
        });

        checkoutReviewOrderView.setRemoveCouponClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal uses the plain CouponCallback, so, unlike applying, it does not log
                // promotion_applied.
                showOrHideDimmerWithProgressBar(true);
                checkoutFusedDataManager.removeCoupon(true,
                        new CouponCallback(checkoutReviewOrderView));
            }
        });


        checkoutReviewOrderView.setCouponHelpOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tooltip text is read from the data manager at click time, so it reflects the
                // most recent coupon response.
                new AlertDialog.Builder(CheckoutActivity.this).setMessage(
                        checkoutFusedDataManager.getSmartExclusionTooltipMessage())
                                .setPositiveButton(getString(R.string.dalbenex_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Handles results from the pickers opened by the review view. Only RESULT_OK and
     * RESULT_CANCELED are acted on. Every data-changing branch raises the dimmer, sends one
     * request, and on success hides it and redraws the review view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_CREDIT_CARD:
                    // For an OK result the intent is read without a null check. A missing or empty
                    // token leaves the selected card unchanged and sends no request.
                    String creditCardToken = data.getStringExtra("selected credit card");
                    if (!StringUtils.isEmpty(creditCardToken)) {
                        showOrHideDimmerWithProgressBar(true);
                        checkoutFusedDataManager.setCreditCard(creditCardToken, new DataManagerCallback<MapiCheckoutInformation>() {
                            @Override
                            public void onBackgroundTasksComplete(MapiCheckoutInformation data) {
                                ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                                    @Override
                                    public void run() {
                                        showOrHideDimmerWithProgressBar(false);
                                        redraw();
                                    }
                                });
                            }

                            @Override
                            public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                                showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryOnErrorCallback);
                            }
                        });
                    }
                    break;
                case REQUEST_CODE_CHOOSE_CHECKOUT_BILLING_ADDRESS:
                case REQUEST_CODE_CHOOSE_CHECKOUT_SHIPPING_ADDRESS:
                    // Only null is filtered here, so any non-null token, even an empty one, is
                    // sent to setAddress.
                    String addressToken = data.getStringExtra("selected address");
                    if (addressToken != null) {
                        showOrHideDimmerWithProgressBar(true);
                        // Both request codes share this branch and differ only in the address
                        // type.
                        int addressType = AddressType.BILLING;
                        // The inner switch always matches one of the two codes that lead to this
                        // branch, so it fixes the address type to BILLING or SHIPPING.
                        switch (requestCode) {
                            case REQUEST_CODE_CHOOSE_CHECKOUT_BILLING_ADDRESS:
                                addressType = AddressType.BILLING;
                                break;
                            case REQUEST_CODE_CHOOSE_CHECKOUT_SHIPPING_ADDRESS:
                                addressType = AddressType.SHIPPING;
                                break;
                        }
                        checkoutFusedDataManager.setAddress(addressToken, addressType,
                                new DataManagerCallback<MapiCheckoutInformation>() {
                                    @Override
                                    public void onBackgroundTasksComplete(MapiCheckoutInformation found) {
                                        ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showOrHideDimmerWithProgressBar(false);
                                                redraw();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                                        showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryOnErrorCallback);
                                    }
                                });
                    }
                    break;
                case REQUEST_CODE_CHOOSE_PAYMENT_METHOD:
                    // An OK from the payment-method chooser ends this activity. Because it is
                    // finishing, onDestroy then resets the checkout data.
                    finish();
                    break;
                case REQUEST_CODE_CHOOSE_SHIPPING_METHOD:
                    MapiAvailableShippingMethod selectedAvailableShippingMethod =
                            data.getParcelableExtra("selected shipping method");
                    // The request is skipped when the same rate ID is chosen again; when no method
                    // is selected yet, the request always runs. The returned method is
                    // dereferenced, so the result must carry it.
                    if (checkoutFusedDataManager.getSelectedShippingMethod() == null
                            || !checkoutFusedDataManager.getSelectedShippingMethod().
                            getShippingRateID().equals(selectedAvailableShippingMethod.getShippingRateID())) {
                        showOrHideDimmerWithProgressBarOnUIThread(true);

                        checkoutFusedDataManager.setShippingMethod(selectedAvailableShippingMethod,
                                new DataManagerCallback<MapiCheckoutInformation>() {
                                    @Override
                                    public void onBackgroundTasksComplete(MapiCheckoutInformation found) {
                                        ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showOrHideDimmerWithProgressBar(false);
                                                redraw();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String errorMessage, RetryOnErrorCallback retryOnErrorCallback) {
                                        showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryOnErrorCallback);
                                    }
                                });
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On a cancelled card picker the current card is checked against the card store. If
            // its token is no longer found there, the selection is cleared by sending an empty
            // token, and the review view is redrawn.
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_CREDIT_CARD:
                    CreditCard selectedCard = CheckoutFusedDataManager.getInstance().getCurrentCreditCard();

                    if (selectedCard != null && CreditCardFusedDataManager.getInstance()
                            .getCreditCardByToken(selectedCard.getToken()) == null) {
                        showOrHideDimmerWithProgressBar(true);
                        checkoutFusedDataManager.setCreditCard("",
                                new DataManagerCallback<MapiCheckoutInformation>() {
                                    @Override
                                    public void onBackgroundTasksComplete(MapiCheckoutInformation found) {
                                        ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                                            @Override
                                            public void run() {
                                                showOrHideDimmerWithProgressBar(false);
                                                redraw();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
                                        showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryOnErrorCallback);
                                    }
                                });
                    }
                    break;
            }
        }
    }

    /**
     * Refreshes only when the container's child is a review view. On the payment or shipping steps
     * it does nothing, and those steps show the new data when their views are rebuilt.
     */
    private void redraw() {
        CheckoutReviewOrderView checkoutReviewOrderView = getExistingReviewOrderView();
        if (checkoutReviewOrderView != null){
            updateReviewOrderUI(checkoutReviewOrderView);
        }
    }

    @Nullable
    private CheckoutReviewOrderView getExistingReviewOrderView() {
        // Looks only at child 0, which is enough because switchToView and onCreate keep a single
        // child in the container.
        if (checkoutViewContainer.getChildCount() > 0) {
            View view = checkoutViewContainer.getChildAt(0);
            if (view instanceof CheckoutReviewOrderView) {
                return (CheckoutReviewOrderView) view;
            }
        }

        return null;
    }

    private void setCouponData(CheckoutReviewOrderView checkoutReviewOrderView) {
        checkoutReviewOrderView.setupCouponData(getNewCouponData());
    }

    /**
     * Builds a new CouponData on each call from the data manager's current coupon name, message,
     * tooltip and auto-populated code, so no stale coupon state is carried between refreshes.
     */
    private CouponData getNewCouponData() {
        CouponData couponData = new CouponData();
        couponData.setAppliedCouponCode(checkoutFusedDataManager.getAppliedCouponName());
        couponData.setCouponMessage(checkoutFusedDataManager.getCouponMessage());
        couponData.setSmartExclusionTooltipMessage(checkoutFusedDataManager.getSmartExclusionTooltipMessage());
        couponData.setAutoPopulateCoupon(checkoutFusedDataManager.getAutoPopulatedCouponCode());
        return couponData;
    }

    /**
     * Returns a watcher for one card field. Each keystroke is stored in the data manager before
     * validation, so checkValidPayment always sees the latest value. Fields are marked valid while
     * typing, but marked invalid only on focus loss, so a half-typed value is not flagged early.
     */
    private TextWatcher getCardTextWatcher(final CreditCardField creditCardField, final PaymentView paymentView) {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkoutFusedDataManager.modifyCardData(s.toString(), creditCardField);

                if (checkoutFusedDataManager.isValidCardField(s.toString(), creditCardField)) {
                    paymentView.setValidCardField(creditCardField);
                }

                // The cardholder's first and last name are copied into the matching
                // billing-address fields on every keystroke.
                if (creditCardField.equals(CreditCardField.FIRST_NAME)) {
                    paymentView.getAddressView().setText(AddressField.FIRST_NAME, s.toString());
                } else if (creditCardField.equals(CreditCardField.LAST_NAME)) {
                    paymentView.getAddressView().setText(AddressField.LAST_NAME, s.toString());
                }
                checkValidPayment(paymentView);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Validates a card field when it loses focus. The view is cast to EditText, so this listener
     * may only be attached to EditText views.
     */
    private View.OnFocusChangeListener getCardFocusListener(final CreditCardField creditCardField, final PaymentView paymentView) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {

                    checkValidCardField(((EditText) v).getText(), creditCardField, paymentView);
                }
            }
        };
    }

    /**
     * Returns a watcher that passes every change to updateAddressField, which chooses billing or
     * shipping from currentState at that moment.
     */
    private TextWatcher getAddressTextWatcher(final AddressField addressField, final AddressViewInterface addressView) {
        return new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateAddressField(s, addressField, addressView);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Validates on focus loss against the fixed address type chosen when the view was built,
     * regardless of the current step.
     */
    private View.OnFocusChangeListener getAddressFocusListener(final AddressField addressField, final AddressViewInterface addressView, final int addressType) {
        return new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    checkValidAddressField(((EditText) v).getText(), addressField, addressView, addressType);
                }
            }
        };
    }

    /**
     * The parameter named addressType holds an AddressField and selects COUNTRY or STATE handling.
     * isInitialized belongs to each listener: the first selection callback, which arrives when the
     * spinner is set up, skips the switch reset and the postal-code check, and later callbacks run
     * everything.
     */
    private AdapterView.OnItemSelectedListener getItemSelectedListener(final AddressField addressType, final AddressViewInterface addressView) {
        return new AdapterView.OnItemSelectedListener() {
            private boolean isInitialized;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast is reached only when isUserModifiyingShippingAddress is true, and that
                // requires the view to be a ShippingView.
                if (isInitialized && isUserModifiyingShippingAddress(addressView)) {
                    checkoutFusedDataManager.setUseBillingAddressForShipping(false);
                    ((ShippingView) addressView).setBillingAddressSwitchState(false);
                }

                if (addressType == AddressField.COUNTRY) {
                    // Items are read as Country objects, matching the list that initCountrySpinner
                    // was given.
                    Country selectedCountry = (Country) parent.getItemAtPosition(position);
                    checkoutFusedDataManager.modifyAddressData(selectedCountry.getCountryName(), addressType, getAddressTypeFromCurrentState());

                    // A new country reloads the state list for the address being edited and
                    // reselects the stored state. On "Review Order" the type is none and nothing
                    // is reloaded.
                    switch(getAddressTypeFromCurrentState()) {
                        // BILLING and SHIPPING run the same reload for their own type.
                        case AddressType.BILLING:
                            List<State> states = checkoutFusedDataManager.getStatesForAddress(getAddressTypeFromCurrentState());
                            addressView.updateStateSpinner(states);
                            addressView.setState(checkoutFusedDataManager.getSelectedStateForAddress(getAddressTypeFromCurrentState()));
                            break;
                        case AddressType.SHIPPING:
                            List<State> statesList = checkoutFusedDataManager.
                                    getStatesForAddress(getAddressTypeFromCurrentState());
                            addressView.updateStateSpinner(statesList);
                            addressView.setState(checkoutFusedDataManager.
                                    getSelectedStateForAddress(getAddressTypeFromCurrentState()));
                    }

                    // After a country change that is not the first callback, the stored zip of the
                    // same address is checked again and marked valid or invalid.
                    if (isInitialized) {
                        if (checkoutFusedDataManager.isValidAddressField(checkoutFusedDataManager
                                .getAddressByType(getAddressTypeFromCurrentState()).getZip(), AddressField.POSTAL_CODE, getAddressTypeFromCurrentState())) {
                            addressView.setValidAddressField(AddressField.POSTAL_CODE);
                        } else {
                            addressView.setInvalidAddressField(AddressField.POSTAL_CODE);
                        }
                    }
                } else if (addressType == AddressField.STATE) {
                    // Items are read as State objects, matching the list passed to
                    // updateStateSpinner.
                    State selectedState = (State) parent.getItemAtPosition(position);
                    checkoutFusedDataManager.modifyAddressData(selectedState.getStateName(), addressType, getAddressTypeFromCurrentState());
                }

                // Refreshes the continue button for the current step; on "Review Order" neither
                // check runs.
                switch(getAddressTypeFromCurrentState()) {
                    case AddressType.BILLING:
                        checkValidPayment(addressView);
                        break;
                    case AddressType.SHIPPING:
                        checkValidShipping(addressView);
                }

                // Set at the end, so the first call does everything except the two parts guarded
                // by isInitialized.
                isInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };
    }

    /**
     * Marks one card field after focus loss and then rechecks the continue button. A valid
     * expiration year also marks the month valid, but an invalid year marks only the year invalid.
     */
    private void checkValidCardField(CharSequence string, CreditCardField creditCardField, PaymentView paymentView) {
        if (checkoutFusedDataManager.isValidCardField(string.toString(), creditCardField)) {
            paymentView.setValidCardField(creditCardField);
            if(creditCardField == CreditCardField.EXPIRATION_YEAR) {
                paymentView.setValidCardField(CreditCardField.EXPIRATION_MONTH);
            }
        } else {
            paymentView.setInvalidCardField(creditCardField);
        }

        checkValidPayment(paymentView);
    }

    /**
     * Stores an address keystroke for the current step. "Payment" writes to BILLING; "Shipping"
     * writes to SHIPPING; "Review Order" changes nothing. Invalid fields are marked only by the
     * focus listeners, never here.
     */
    private void updateAddressField(CharSequence s, AddressField addressField, AddressViewInterface addressView) {
        switch (currentState) {
            case "Payment":
                checkoutFusedDataManager.modifyAddressData(s.toString(), addressField, AddressType.BILLING);

                if (checkoutFusedDataManager.isValidAddressField(s.toString(), addressField, AddressType.BILLING)) {
                    addressView.setValidAddressField(addressField);
                }
                checkValidPayment(addressView);
                break;
            case "Shipping":
                // When the text already equals the stored shipping value, nothing is written and
                // the billing-address switch is left alone, so setting unchanged text does not
                // turn the switch off.
                if (s.toString().equals(checkoutFusedDataManager.getAddressData(addressField, AddressType.SHIPPING))) return;

                // A real edit to a shipping field while billing-as-shipping is on switches that
                // option off both in the data manager and on the view.
                if (isUserModifiyingShippingAddress(addressView)) {
                    checkoutFusedDataManager.setUseBillingAddressForShipping(false);
                    ((ShippingView) addressView).setBillingAddressSwitchState(false);
                }

                checkoutFusedDataManager.modifyAddressData(s.toString(), addressField, AddressType.SHIPPING);

                if (checkoutFusedDataManager.isValidAddressField(s.toString(), addressField, AddressType.SHIPPING)) {
                    addressView.setValidAddressField(addressField);
                }
                checkValidShipping(addressView);
                break;
        }
    }

    private void checkValidAddressField(CharSequence string, AddressField addressField, AddressViewInterface addressView, int addressType) {
        if (checkoutFusedDataManager.isValidAddressField(string.toString(), addressField, addressType)) {
            addressView.setValidAddressField(addressField);
        } else {
            addressView.setInvalidAddressField(addressField);
        }
    }

    private boolean isUserModifiyingShippingAddress(AddressViewInterface addressView) {
        // True only when the billing-as-shipping flag is on, the view is a ShippingView, and
        // doesUserToggleUseBillingAddressAsShipping returns false.
        return checkoutFusedDataManager.shouldUseBillingAddressForShipping() &&
                addressView instanceof ShippingView &&
                !((ShippingView)addressView).doesUserToggleUseBillingAddressAsShipping();
    }

    /**
     * The payment step's continue button needs both a valid card and a valid billing address.
     * Calls whose argument is typed as PaymentView use the PaymentView overload below, which
     * applies the same rule.
     */
    private void checkValidPayment(AddressViewInterface addressView) {
        boolean isCardInformationValid = checkoutFusedDataManager.isCardInformationValid();
        boolean isValidAddress = checkoutFusedDataManager.isAddressValid(AddressType.BILLING);
        addressView.setContinueButtonState(isCardInformationValid && isValidAddress);
    }

    /**
     * The shipping step's continue button depends only on the shipping address.
     */
    private void checkValidShipping(AddressViewInterface addressView) {
        boolean isValidAddress = checkoutFusedDataManager.isAddressValid(AddressType.SHIPPING);
        addressView.setContinueButtonState(isValidAddress);
    }

    private void checkValidPayment(PaymentView paymentView) {
        boolean isCardInformationValid = checkoutFusedDataManager.isCardInformationValid();
        boolean isValidAddress = checkoutFusedDataManager.isAddressValid(AddressType.BILLING);
        paymentView.setContinueButtonState(isCardInformationValid && isValidAddress);
    }

    @Override
    public void onBackPressed() {
        // Guest checkout steps back inside this activity: "Review Order" goes to "Shipping", and
        // "Shipping" goes to "Payment". From "Payment", or for any other checkout type, the
        // default handling runs.
        if (!currentState.equals("Payment") &&
                checkoutFusedDataManager.getCheckoutType() == CheckoutFusedDataManager.CheckoutType.GUEST_CHECKOUT) {
            if (currentState.equals("Shipping")) {
                switchToView("Payment");
            } else if (currentState.equals("Review Order")) {
                switchToView("Shipping");
            }
            // Called after switchToView has updated currentState, so it receives the step being
            // returned to.
            progressIndicator.setStateBack(currentState);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the step so that onCreate can rebuild the same view after recreation.
        savedInstanceState.putString(CURRENT_STATE_KEY, currentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already used the same saved value to build the view, so it only
        // sets the field again.
        currentState = savedInstanceState.getString(CURRENT_STATE_KEY);
    }

    @Override
    public void onDestroy() {
        // Clears the address callback registered in onCreate, so the shared data manager stops
        // holding this activity's anonymous callback.
        checkoutFusedDataManager.setCheckoutAddressCallback(null);

        // Data is wiped only when the activity is really finishing, not on a configuration change,
        // so a recreated activity finds the same checkout data.
        if (isFinishing()) {
            checkoutFusedDataManager.resetCheckoutData();
        }

        super.onDestroy();
    }

    /**
     * Same refresh as CouponCallback, then a promotion_applied log. The log is written on the
     * callback's thread, while the view refresh has only been posted.
     */
    class AppliedCouponCallback extends CouponCallback {
        AppliedCouponCallback(CheckoutReviewOrderView checkoutReviewOrderView) {
            super(checkoutReviewOrderView);
        }

        @Override
        public void onBackgroundTasksComplete(MapiCheckoutInformation data) {
            super.onBackgroundTasksComplete(data);
            FirebaseLogHelper firebaseLogHelper = new FirebaseLogHelper(
                    FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.promotion_applied);
            firebaseLogHelper.doLogging();
        }
    }

    /**
     * Shared result handler for applying and removing coupons, bound to one review view. Success
     * refreshes the totals and the coupon area; errors refill the coupon area from stored data and
     * show the message in a dialog.
     */
    class CouponCallback extends DataManagerCallback<MapiCheckoutInformation> {
        private final CheckoutReviewOrderView checkoutReviewOrderView;

        CouponCallback(CheckoutReviewOrderView checkoutReviewOrderView) {
            this.checkoutReviewOrderView = checkoutReviewOrderView;
        }

        @Override
        public void onBackgroundTasksComplete(MapiCheckoutInformation data) {
            ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                @Override
                public void run() {
                    showOrHideDimmerWithProgressBar(false);
                    updateReviewOrderUI(checkoutReviewOrderView);
                    // setCouponData runs here even though updateReviewOrderUI sets coupon data
                    // when the order is ready, so the coupon area is refreshed in the not-ready
                    // case as well.
                    setCouponData(checkoutReviewOrderView);
                }
            });
        }

        @Override
        public void onError(final String errorMesaage, RetryOnErrorCallback retryOnErrorCallback) {
            ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                @Override
                public void run() {
                    // The coupon area is refilled from the data manager before the dialog opens,
                    // so it shows the stored coupon state rather than the rejected entry.
                    setCouponData(checkoutReviewOrderView);
                    showOrHideDimmerWithProgressBar(false);

                    new AlertDialog.Builder(CheckoutActivity.this)
                            .setMessage(errorMesaage)
                            .setTitle(R.string.dalbenex_error)
                            .setCancelable(true)
                            .setNeutralButton(R.string.dalbenex_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * The interface Address view interface.
     */
    public interface AddressViewInterface {
        /**
         * Gets address view.
         *
         * @return the address view
         */
        AddressView getAddressView();

        /**
         * Update state spinner.
         *
         * @param states the states
         */
        void updateStateSpinner(List<State> states);

        /**
         * Sets state.
         *
         * @param statePosition the state position
         */
        void setState(String statePosition);

        /**
         * Sets continue button state.
         *
         * @param isActive the is active
         */
        void setContinueButtonState(boolean isActive);

        /**
         * Sets valid address field.
         *
         * @param addressField the address field
         */
        void setValidAddressField(AddressField addressField);

        /**
         * Sets invalid address field.
         *
         * @param addressField the address field
         */
        void setInvalidAddressField(AddressField addressField);
    }

    /**
     * The interface Coupon click listener.
     */
    public interface CouponClickListener {
        /**
         * On click.
         *
         * @param couponFieldData the coupon field data
         * @param couponView      the coupon view
         */
        void onClick(String couponFieldData, View couponView);
    }


    /**
     * Receives the country and state lists for one address form, either payment or shipping,
     * despite the field name paymentView. It fills both spinners, selects the stored state and
     * country, and attaches the selection listeners last.
     */
    private class CheckoutLoadCountriesAndStatesCallback
            extends DataManagerCallback<Pair<List<Country>, List<State>>> {
        private final AddressViewInterface paymentView;
        private final Address currentSelectedAddress;

        /**
         * Instantiates a new Checkout load countries and states callback.
         *
         * @param paymentView            the payment view
         * @param currentSelectedAddress the current selected address
         */
        public CheckoutLoadCountriesAndStatesCallback(final AddressViewInterface paymentView,
                                                      final Address currentSelectedAddress) {
            this.paymentView = paymentView;
            this.currentSelectedAddress = currentSelectedAddress;
        }

        @Override
        public void onBackgroundTasksComplete(final Pair<List<Country>, List<State>> data) {
            ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                @Override
                public void run() {
                    List<Country> countriesList = data.first;
                    List<State> statesList = data.second;

                    AddressView addressView = paymentView.getAddressView();
                    addressView.initCountrySpinner(countriesList);
                    addressView.updateStateSpinner(statesList);

                    String selectedCountry = "";

                    // With a null address no state or country is taken from it, and the country
                    // lookup below gets an empty name.
                    if (currentSelectedAddress != null) {
                        selectedCountry = currentSelectedAddress.getCountryName();

                        for (int i = 0; i < statesList.size(); i++) {
                            State state = statesList.get(i);
                            // The state is matched ignoring case, but the list's own spelling is
                            // passed to setState. Example: a stored "new york" matches the list
                            // entry "New York", and "New York" is selected.
                            if (state.getStateName().equalsIgnoreCase(currentSelectedAddress.getStateName())) {
                                addressView.setState(state.getStateName());
                                break;
                            }
                        }
                    }

                    // The country is selected only when the loaded list contains it, so an unknown
                    // stored name leaves the spinner at its default.
                    if (AddressFusedDataManager.
                            getCountryForNameFromList(selectedCountry, countriesList) != null) {
                        addressView.setCountry(selectedCountry);
                    }
                    // Listeners are attached after the initial selections, so those selections run
                    // before any handler exists; the first later callback is absorbed by
                    // isInitialized.
                    addressView.setItemSelectedListener(AddressField.COUNTRY,
                            getItemSelectedListener(AddressField.COUNTRY, paymentView));
                    addressView.setItemSelectedListener(AddressField.STATE,
                            getItemSelectedListener(AddressField.STATE, paymentView));
                }
            });
        }

        @Override
        public void onError(String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
            showErrorSnackbarAndHideProgressBarOnUIThread(errorMessage, retryOnErrorCallback);
        }
    }

    /**
     * Handles the gift card request for one review view. Success formats the applied pending
     * payments as a locale-aware currency string, shows it, refreshes the totals and clears the
     * entry fields; errors show the message and may reveal the PIN field.
     */
    private class GiftCardCallback extends DataManagerCallback<MapiCheckoutInformation>{
        private final CheckoutReviewOrderView checkoutReviewOrderView;

        GiftCardCallback(CheckoutReviewOrderView checkoutReviewOrderView) {
            this.checkoutReviewOrderView = checkoutReviewOrderView;
        }

        @Override
        public void onBackgroundTasksComplete(MapiCheckoutInformation data) {
            ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                @Override
                public void run() {
                    showOrHideDimmerWithProgressBar(false);
                    CurrencyUtils currencyUtils = new CurrencyUtils();
                    // The float amount passes through new BigDecimal, which keeps the float's
                    // exact binary value before the currency formatter is applied.
                    String giftCardSavingsToString = currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(
                            new BigDecimal(CheckoutFusedDataManager.getInstance().getPendingPaymentsApplied()));

                    showInformationSnackbar(getString(R.string.dalbenex_gift_card_applied,
                            giftCardSavingsToString));

                    updateReviewOrderUI(checkoutReviewOrderView);
                    checkoutReviewOrderView.clearGiftCardFields();
                }
            });
        }

        @Override
        public void onError(final String errorMessage, @Nullable RetryOnErrorCallback retryOnErrorCallback) {
            ThreadUtils.runOnUiThread(CheckoutActivity.this, new Runnable() {
                @Override
                public void run() {
                    showOrHideDimmerWithProgressBar(false);
                    showErrorSnackbar(errorMessage, null);
                    // The PIN field is revealed only when the error text equals the pin-required
                    // string, ignoring case; any other wording leaves it hidden.
                    if (errorMessage.equalsIgnoreCase(getString(R.string.dalbenex_gift_card_pin_required))){
                        checkoutReviewOrderView.setGiftCardPinVisibility(true);
                    }
                }
            });
        }
    }

    /**
     * Sends the review-page visit event and a Firebase review_order log with the order total. Like
     * the other tracking helpers, it catches any Exception and logs it, so tracking failures do
     * not interrupt checkout.
     */
    private void doReviewOrderVisitTracking() {
        try {
            OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            omnitureEvent.setPageName(TrackingManager.createPageNameBreadCrumb("checkout", "checkout"));
            omnitureEvent.setPageType("checkoutonepage");
            omnitureEvent.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(omnitureEvent);

            Bundle bundle = new Bundle();
            // This local shadows the field, and both come from getInstance.
            CheckoutFusedDataManager checkoutFusedDataManager =
                    CheckoutFusedDataManager.getInstance();
            bundle.putFloat("order_total", checkoutFusedDataManager.getOrderTotal());
            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.
                    FirebaseLogEventKey.review_order, bundle);
        } catch (Exception ex) {
            FanLog.v(TAG, "Error preparing analytics", ex);
        }
    }

    /**
     * Tracks a coupon entry as a link action carrying the entered code. It is logged when the
     * apply request is sent, before the result is known.
     */
    private void doAddCouponTracking(String couponCode) {
        try {
            OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            omnitureEvent.setPageName("Coupon Code Entry");
            omnitureEvent.setPageType("action");
            omnitureEvent.setClickInteraction("Coupon Code Entry");
            omnitureEvent.setAction("Coupon Code Entry");
            omnitureEvent.setPe("lnk_o");
            omnitureEvent.setPev2("Coupon Code Entry");
            omnitureEvent.setPromotionalCode(couponCode);
            TrackingManager.track(omnitureEvent);
        } catch (Exception ex) {
            FanLog.v(TAG, "Error preparing analytics", ex);
        }
    }

    /**
     * Tracks the guest add-card page; switchToView calls it whenever it switches to "Payment".
     */
    private void doGuestCheckoutAddPaymentTracking() {
        try {
            OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            omnitureEvent.setPageName(TrackingManager.createPageNameBreadCrumb("checkout", "Add Credit Card"));
            omnitureEvent.setPageType("checkoutaddcreditcard");
            omnitureEvent.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(omnitureEvent);
        } catch (Exception ex) {
            FanLog.v(TAG, "Error preparing analytics", ex);
        }
    }

    /**
     * Tracks the guest edit-address page; switchToView calls it whenever it switches to
     * "Shipping".
     */
    private void doGuestCheckoutShippingInformationTracking() {
        try {
            OmnitureEvent omnitureEvent = new OmnitureEvent(this);
            omnitureEvent.setPageName(TrackingManager.createPageNameBreadCrumb("checkout", "Edit Address"));
            omnitureEvent.setPageType("checkouteditaddress");
            omnitureEvent.setEvents(TrackingStrings.STANDARD_TRACKING_EVENTS_30_15);
            TrackingManager.track(omnitureEvent);
        } catch (Exception ex) {
            FanLog.v(TAG, "Error preparing analytics", ex);
        }
    }
}

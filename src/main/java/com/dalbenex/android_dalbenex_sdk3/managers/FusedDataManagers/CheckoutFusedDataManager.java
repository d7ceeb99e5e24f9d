package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Address;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.AppliedCoupon;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.CreditCard;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Item;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.State;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookAnalyticsManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookAnalyticsWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.networking.MapiErrorCode;
import com.dalbenex.android_dalbenex_sdk3.networking.models.AddCouponResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.models.CheckoutCompleteResponse;
import com.dalbenex.android_dalbenex_sdk3.networking.models.GiftCard;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiAvailableShippingMethod;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCart;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCheckoutInformation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiCreditCard;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiOrderItem;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiPayPalUrl;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiServerError;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiShipment;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MasterpassCheckoutInformation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MasterpassInitializationInformation;
import com.dalbenex.android_dalbenex_sdk3.networking.models.VisaCheckoutCardInfo;
import com.dalbenex.android_dalbenex_sdk3.networking.models.VisaCheckoutInfo;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCheckoutErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Singleton that holds the in-memory state of one checkout: addresses, payment choice, coupon,
 * shipping method and the latest server checkout information. Most setters also push changes to
 * the API and call back when the server answers.
 */
@SuppressWarnings("WeakerAccess")
public class CheckoutFusedDataManager extends FusedDataManager {

    // Public constants
    public static final int CARD_NUMBER_MAX_LENGTH = 16,
            CARD_NUMBER_MIN_LENGTH = 15,
            CVV_MAX_LENGTH = 4,
            CVV_MIN_LENGTH = 3;

    // Private static constants
    private static final String TAG = "Checkout Manager";
    /**
     * Base of the Masterpass redirect; getFullMasterpassRedirectUrl appends the app package name
     * to it.
     */
    private static final String MASTERPASS_REDIRECT_URL = "https://checkout.example/1.0/masterpass.html";
    private static final String PACKAGE_PARAMETER = "?package=";
    /**
     * Zero-padded two-digit month used for guest checkout, e.g. 3 becomes "03".
     */
    private static final String MONTH_FORMAT = "%02d";
    private static final int EMPTY_LIST_CAPACITY = 0, INDEX_ZERO = 0;

    // Singleton instance
    private static CheckoutFusedDataManager instance;

    // Latest information values
    private MapiCheckoutInformation latestCheckoutInformation;
    /**
     * Stays set across resetCheckoutData; it is only replaced by setShippingMethod, server
     * checkout information or the lazy default in getSelectedShippingMethod.
     */
    private MapiAvailableShippingMethod selectedShippingMethod;
    private MapiCreditCard guestEnteredCreditCard;
    private VisaCheckoutCardInfo visaCheckoutCardInfo;
    /**
     * Address slot 1 is billing and slot 2 is shipping; getAddressByType and setAddress map the
     * int types onto these two fields.
     */
    private Address currentBillingAddress, currentShippingAddress;
    private CreditCard selectedCreditCard;
    /**
     * Defaults to sharing one address for billing and shipping; initializeCheckout sets it per
     * checkout type.
     */
    private boolean useBillingAddressForShipping = true;
    private String payPalToken, payPalPayId, enteredCvv;
    private AppliedCoupon appliedCoupon;
    private String externalPaymentUrl;
    private String autoPopulatedCouponCode;
    /**
     * True once the API has accepted checkout addresses. getCheckoutInformation does nothing while
     * this is false, and resetCheckoutData clears it.
     */
    private final AtomicBoolean hasSetCheckoutAddresses = new AtomicBoolean(false);

    /**
     * Parsed payment payload from the Visa Checkout sign-in. It is reused to set addresses, fetch
     * card info and complete the order, and resetCheckoutData does not clear it.
     */
    private VisaCheckoutInfo visaCheckoutInfo;
    private MasterpassInitializationInformation masterpassInitializationInformation;
    /**
     * Listener for the next set-address result. makeSetAddressCall replaces it whenever it gets a
     * non-null callback, and clears it after an error or a direct information response.
     */
    private DataManagerCallbackInterface<MapiCheckoutInformation> checkoutAddressCallback;
    private DataManagerCallbackInterface<Void> visaCheckoutCardInfoCallback;

    // Checkout information
    private CheckoutType checkoutType = CheckoutType.UNSET;

    /**
     * Private so that getInstance is the only way to get a manager.
     */
    private CheckoutFusedDataManager() { }

    /* ******************************************
     * ******************************************
     * ******************************************
     *
     * Basic methods
     */
    public static synchronized CheckoutFusedDataManager getInstance() {
        // Synchronized so concurrent first calls build a single instance; finish resets it to
        // null.
        if (instance == null) {
            instance = new CheckoutFusedDataManager();
        }
        return instance;
    }

    /* ******************************************
     * ******************************************
     * ******************************************
     *
     * Constructors and initialization
     */
    public void initializeCheckout(CheckoutType newCheckoutType, final DataManagerCallbackInterface<Void> callback) {

        // Sets checkoutType, the address-sharing flag and the per-type payment setup. It reports
        // completion through callback. The branch taken depends on both the requested type and the
        // current sign-in status.
        UserFusedDataManager userFusedDataManager = UserFusedDataManager.getInstance();
        FusedCartManager fusedCartManager = FusedCartManager.getInstance();

        // UNSET counts as both guest and account, so with UNSET the sign-in status alone picks the
        // branch.
        boolean isCheckoutTypeGuest = newCheckoutType == CheckoutType.GUEST_CHECKOUT
                || newCheckoutType == CheckoutType.UNSET;
        boolean isSignInStatusGuest = userFusedDataManager.getSignInStatus() == UserFusedDataManager.SignInStatus.STATUS_NO_USER
                || userFusedDataManager.getSignInStatus() == UserFusedDataManager.SignInStatus.STATUS_GUEST_ACCOUNT;

        boolean isCheckoutTypeDalbenex = newCheckoutType == CheckoutType.DALBENEX_ACCOUNT_CHECKOUT
                || newCheckoutType == CheckoutType.UNSET;
        boolean isSignInStatusDalbenex = userFusedDataManager.getSignInStatus() == UserFusedDataManager.SignInStatus.STATUS_SIGNED_IN
                || userFusedDataManager.getSignInStatus() == UserFusedDataManager.SignInStatus.STATUS_AUTHENTICATED;

        // A guest sign-in status combined with a request for account checkout matches neither of
        // the first two branches and falls through to the type checks below.
        if (isCheckoutTypeGuest && isSignInStatusGuest) {
            this.checkoutType = CheckoutType.GUEST_CHECKOUT;
            this.useBillingAddressForShipping = true;
            userFusedDataManager.setGuestAccount(callback);

        } else if (isCheckoutTypeDalbenex && isSignInStatusDalbenex) {
            this.checkoutType = CheckoutType.DALBENEX_ACCOUNT_CHECKOUT;
            this.useBillingAddressForShipping = false;
            // Two loads run in parallel, addresses and credit cards. getAndSet returns the
            // previous value, so the first load to finish only flips this flag and the second one
            // calls the callback.
            final AtomicBoolean somethingLoaded = new AtomicBoolean(false);

            // Runs before either load starts so that the setAddress calls and the card selection
            // below fill an empty state.
            resetCheckoutData();

            AddressFusedDataManager.getInstance().getAllAddresses(new DataManagerCallback<List<Address>>() {
                @Override
                public void onError(String errorMessage, RetryOnErrorCallback retryCallback) {
                    if (callback != null) {
                        callback.onError(errorMessage, retryCallback);
                    }
                }

                @Override
                public void onBackgroundTasksComplete(List<Address> addresses) {
                    // An address flagged as both default billing and default shipping fills both
                    // slots. If several are flagged, the last one in the list wins.
                    for (Address address : addresses) {
                        if (address.isDefaultBilling()) {
                            setAddress(address, AddressType.BILLING);
                        }
                        if (address.isDefaultShipping()) {
                            setAddress(address.createCopy(), AddressType.SHIPPING);
                        }
                    }

                    // Without both defaults, no checkout address is sent, but this load still
                    // counts toward somethingLoaded, so the callback can complete with no
                    // addresses set.
                    if (getAddressByType(AddressType.BILLING) == null ||
                            getAddressByType(AddressType.SHIPPING) == null) {
                        if (somethingLoaded.getAndSet(true) && callback != null) {
                            callback.onBackgroundTasksComplete(null);
                        }
                        return;
                    }

                    // Set the addresses on the checkout
                    Call<Void> call = getCreditCardSetCheckoutAddressesCall();
                    // Passing true makes the callback wait for fresh checkout information. This
                    // callback also becomes checkoutAddressCallback and replaces any listener set
                    // earlier.
                    makeSetAddressCall(true, call, new DataManagerCallback<MapiCheckoutInformation>() {
                        @Override
                        public void onError(String errorMessage, RetryOnErrorCallback retryCallback) {
                            // Each load forwards its own errors, so the caller can get onError
                            // from both loads.
                            if (callback != null) {
                                callback.onError(errorMessage, retryCallback);
                            }
                        }

                        @Override
                        public void onBackgroundTasksComplete(MapiCheckoutInformation responseData) {
                            if (somethingLoaded.getAndSet(true) && callback != null) {
                                callback.onBackgroundTasksComplete(null);
                            }
                        }
                    });
                }
            });
            CreditCardFusedDataManager.getInstance().getCreditCards(new DataManagerCallback<List<CreditCard>>() {
                @Override
                public void onError(String errorMessage, RetryOnErrorCallback retryCallback) {
                    if (callback != null) {
                        callback.onError(errorMessage, retryCallback);
                    }
                }

                @Override
                public void onBackgroundTasksComplete(List<CreditCard> creditCards) {
                    // The first card flagged as default is selected. If none is flagged,
                    // selectedCreditCard stays null after the reset above.
                    for (CreditCard creditCard : creditCards) {
                        if (creditCard.isDefault()) {
                            selectedCreditCard = creditCard;
                            break;
                        }
                    }
                    // Counts as the card half of the two-load handshake, whether or not a default
                    // card was found.
                    if (somethingLoaded.getAndSet(true) && callback != null) {
                        callback.onBackgroundTasksComplete(null);
                    }
                }
            });

        } else if (newCheckoutType.equals(CheckoutType.PAY_PAL_CHECKOUT)) {
            checkoutType = CheckoutType.PAY_PAL_CHECKOUT;
            useBillingAddressForShipping = false;

            // The account setup and re-sign-in results are not awaited here; completion depends
            // only on the PayPal URL request.
            if (isSignInStatusGuest) {
                userFusedDataManager.setGuestAccount(null);
            } else {
                UserFusedDataManager.getInstance().reSignIn(true, null);
            }

            Call<MapiPayPalUrl> payPalUrlCall = api.getPayPalUrl();
            // The callback is handed to the base callback as well as used below for the URL
            // result.
            payPalUrlCall.enqueue(new CheckoutApiCallback<MapiPayPalUrl>(callback) {
                @Override
                public void onResponse(Call<MapiPayPalUrl> call, final Response<MapiPayPalUrl> response) {
                    if (!response.isSuccessful()) {
                        final MapiServerError errorResponse = decodeMapiError(getErrorBodyStringFromResponse(response));
                        final String errorMessage;
                        // Falls back to the generic PayPal string when the server error cannot be
                        // decoded or has a blank description.
                        if (errorResponse == null || StringUtils.isBlank(errorResponse.getErrorDescription())) {
                            errorMessage = DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_paypal_error);
                        } else {
                            errorMessage = errorResponse.getErrorDescription();
                        }
                        callback.onError(errorMessage, null);
                    } else {
                        final MapiPayPalUrl payPalUrl = response.body();
                        if (payPalUrl == null || StringUtils.isBlank(payPalUrl.getPayPalUrl())) {
                            callback.onError(DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_paypal_error), null);
                        } else {
                            // Stored for getExternalPaymentUrl; the caller opens it once the
                            // callback completes.
                            externalPaymentUrl = payPalUrl.getPayPalUrl();
                            if (callback != null) {
                                callback.onBackgroundTasksComplete(null);
                            }
                        }
                    }
                }
            });

        } else if (newCheckoutType.equals(CheckoutType.VISA_CHECKOUT)) {
            checkoutType = CheckoutType.VISA_CHECKOUT;
            useBillingAddressForShipping = false;

            // For Visa, completion means only that the account is ready. Card data comes later
            // through setVisaCheckoutPaymentInfo.
            if (isSignInStatusGuest) {
                userFusedDataManager.setGuestAccount(callback);
            } else {
                UserFusedDataManager.getInstance().reSignIn(true, new DataManagerCallback<User>() {
                    @Override
                    public void onError(String errorMessage, RetryOnErrorCallback retryCallback) {
                        if (callback != null) {
                            callback.onError(errorMessage, retryCallback);
                        }
                    }

                    @Override
                    public void onBackgroundTasksComplete(User responseData) {
                        callback.onBackgroundTasksComplete(null);
                    }
                });
            }

        } else if (newCheckoutType.equals(CheckoutType.MASTERPASS_CHECKOUT)) {
            // Masterpass supplies its own addresses, so billing is never reused for shipping.
            useBillingAddressForShipping = false;

            if (isSignInStatusGuest) {
                userFusedDataManager.setGuestAccount(null);
            } else {
                UserFusedDataManager.getInstance().reSignIn(true, null);
            }

            checkoutType = CheckoutType.MASTERPASS_CHECKOUT;

            // The redirect URL carries this app's package name, as built by
            // getFullMasterpassRedirectUrl.
            Call<MasterpassInitializationInformation> masterpassInitializationInformationCall =
                    api.initializeMasterpass(getFullMasterpassRedirectUrl());
            masterpassInitializationInformationCall.enqueue(new DalbenexApiCallback<MasterpassInitializationInformation>() {
                @Override
                public void onResponse(Call<MasterpassInitializationInformation> call,
                                       Response<MasterpassInitializationInformation> response) {
                    super.onResponse(call, response);

                    // The callback is only told of success. The base callback here is built
                    // without it, and the body is stored for
                    // getMasterpassInitializationInformation.
                    if (response.isSuccessful()) {
                        masterpassInitializationInformation = response.body();
                        if (callback != null) {
                            callback.onBackgroundTasksComplete(null);
                        }
                    }
                }
            });
        }

        // Runs on every call, including when no branch matched. It logs the checkoutType in effect
        // when the task runs.
        doStartCheckoutFirebaseLogging(fusedCartManager, userFusedDataManager);
    }

    /**
     * Gets the masterpass redirect URL that is specific to this app package
     * @return The url
     */
    public static String getFullMasterpassRedirectUrl() {
        return MASTERPASS_REDIRECT_URL + PACKAGE_PARAMETER + DalbenexContextManager.getApplicationContext().getPackageName();
    }

    /**
     * Allows setting a callback for setting addresses
     * Only needed for listening for API updates on address/data changes
     * @param callback The callback to set
     */
    public void setCheckoutAddressCallback(DataManagerCallbackInterface<MapiCheckoutInformation> callback) {
        // makeSetAddressCall overwrites this with any non-null callback it receives, and clears it
        // after errors.
        checkoutAddressCallback = callback;
    }

    /**
     * Allows setting a callback for getting the card preview for populating the fragment after visa checkout
     * @param callback The callback to use
     */
    public void setVisaCheckoutCardInfoCallback(DataManagerCallbackInterface<Void> callback) {
        visaCheckoutCardInfoCallback = callback;
    }

    /**
     * Gets if all of the information required to actually place an order has been set
     * @return A boolean of if all of the required information is available for reviewing the order
     */
    public boolean isReadyToReviewOrder() {
        // Visa checkout also needs the card preview from getVisaCreditCardInfo before the review
        // screen can show the card.
        if (checkoutType == CheckoutType.VISA_CHECKOUT) {
            return latestCheckoutInformation != null
                    && visaCheckoutCardInfo != null;
        }
        return latestCheckoutInformation != null;
    }

    /**
     * Checks to see if the user has selected a credit card
     * @return true if a credit card has been selected, false if not
     */
    public boolean hasSelectedCreditCard() {
        return selectedCreditCard != null;
    }

    /**
     * Gets the a string description of the card type
     * @return A string describing the card type
     */
    public String getCardTypeForDisplay() {
        String cardType = "";

        // The guest-entered card is used only in guest checkout; every other type reads the
        // selected saved card. With neither, the result is an empty string.
        if (checkoutType == CheckoutType.GUEST_CHECKOUT && guestEnteredCreditCard != null) {
            cardType = guestEnteredCreditCard.getCardType();
        } else if (selectedCreditCard != null) {
            cardType = selectedCreditCard.getCardType();
        }

        return cardType;
    }

    /**
     * Gets the checkout type
     * @return The checkout type enum (class defined in this file)
     */
    public @NonNull CheckoutType getCheckoutType() {
        return checkoutType;
    }

    /**
     * Gets the states for the given address type
     * Address type 1 is the billing address, 2 is the shipping address
     * @param addressType The address type to use
     * @return A list of states or an empty list if none found
     */
    public List<State> getStatesForAddress(int addressType) {
        // Types other than 1 or 2 pass a null address on.
        Address address = getAddressByType(addressType);
        return AddressFusedDataManager.getInstance().getStatesForAddress(address);
    }

    /**
     * Gets the state that has been entered for the given address type
     * @param addressType The address type to use
     * @return The state name
     */
    public String getSelectedStateForAddress(int addressType) {
        Address address = getAddressByType(addressType);
        return address != null ? address.getStateName() : "";
    }

    /**
     * Gets the credit card information entered by the user
     * @return The credit card information
     */
    public MapiCreditCard getGuestEnteredCreditCard() {
        return guestEnteredCreditCard;
    }

    /**
     * Gets the current billing address (entity)
     * Will return null if the billing address has not been entered yet
     * @return The current billing address
     */
    public @Nullable Address getCurrentBillingAddress() {
        // Callers get the result of createCopy, not the held instance. Edits should go through
        // modifyAddressData.
        return currentBillingAddress != null ? currentBillingAddress.createCopy() : null;
    }

    /**
     * Gets the billing address formatted for display to the user
     * @return The billing address formatted or an empty string if there is no billing address
     */
    public String getBillingAddressToDisplay() {
        return DalbenexModelConverter.convertAddressToDisplayText(getCurrentBillingAddress());
    }

    /**
     * Gets the shipping address formatted for display to the user
     * @return The shipping address formatted. If it is the same as the billing address, that string is returned.
     * If there is no shipping address, then an empty string is returned.
     */
    public String getShippingAddressToDisplay() {
        // This is also true when no shipping address is set or it equals billing, so the "same as
        // billing" text shows in those cases as well.
        if (shouldUseBillingAddressForShipping()) {
            return DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_shipping_same_as_billing);
        } else {
            return DalbenexModelConverter.convertAddressToDisplayText(getCurrentShippingAddress());
        }
    }

    /**
     * Gets the masterpass initialization information
     * @return The masterpass initialization information or null if it has not been initialized
     */
    public MasterpassInitializationInformation getMasterpassInitializationInformation() {
        return masterpassInitializationInformation;
    }

    /**
     * Gets the current shipping address (entity)
     * If the user has indicated that they want to use the billing address as the shipping address, a new copy of the
     * current billing address is created and returned
     * @return The current shipping address or null if the user has entered neither a shipping address nor indicated
     * to use the billing address as the shipping address
     */
    public @Nullable Address getCurrentShippingAddress() {
        // This getter has a side effect. While the flag is on, it overwrites the stored shipping
        // address with a copy of billing whenever the two differ, so a separately entered shipping
        // address is lost.
        if (useBillingAddressForShipping
                && currentBillingAddress != null
                && !currentBillingAddress.equals(currentShippingAddress)) {
            FanLog.v(TAG, "Use billing address for shipping, copying address");
            currentShippingAddress = currentBillingAddress.createCopy();
        }

        return currentShippingAddress != null ? currentShippingAddress.createCopy() : null;
    }

    /**
     * Gets the merchandise total for the order
     * @return The merchandise total
     */
    public float getMerchandiseTotal() {
        // All totals below read 0 until checkout information has been loaded.
        return latestCheckoutInformation != null ? latestCheckoutInformation.getMerchandiseTotal() : 0.0f;
    }

    /**
     * Gets the subtotal for the order
     * @return The subtotal
     */
    public float getSubTotal() {
        return latestCheckoutInformation != null ? latestCheckoutInformation.getSubTotal() : 0.0f;
    }

    /**
     * Gets the sales tax for the order
     * @return The sales tax
     */
    public float getSalesTax() {
        return latestCheckoutInformation != null ? latestCheckoutInformation.getTaxTotal() : 0.0f;
    }

    /**
     * Gets the total for the order
     * @return The order total
     */
    public float getOrderTotal() {
        return latestCheckoutInformation != null ? latestCheckoutInformation.getOrderTotal() : 0.0f;
    }

    /**
     * Gets the currently applied fan cash for the order
     * @return The applied fan cash
     */
    public float getFanCashTotal() {
        return latestCheckoutInformation != null ? latestCheckoutInformation.getFanCashTotal() : 0.0f;
    }

    /**
     * Gets the amount of pending payments applied to the order
     * @return The amount of pending payments applied
     */
    public float getPendingPaymentsApplied() {
        return latestCheckoutInformation != null ? latestCheckoutInformation.getPendingPaymentsApplied() : 0.0f;
    }

    /**
     * Gets the total shipping amount for the order
     * @return The shipping total
     */
    public float getShippingTotal() {
        return latestCheckoutInformation != null ? latestCheckoutInformation.getShippingTotal() : 0.0f;
    }

    /**
     * Gets the total potential dividend for the order
     * @return The potential dividend
     */
    public float getPotentialDividendEarnedTotal() {
        return latestCheckoutInformation != null ? latestCheckoutInformation.getPotentialDividendEarnedTotal() : 0.0f;
    }

    /**
     * Sets the applied coupon from a mapi cart
     * @param cart The mapi cart to use
     */
    protected void setAppliedCouponFromCart(MapiCart cart) {
        // A null cart leaves the current coupon untouched, while a cart with a blank code clears
        // it.
        if (cart == null) {
            return;
        }

        if (!StringUtils.isBlank(cart.getAppliedCouponCode())) {
            appliedCoupon = new AppliedCoupon();
            appliedCoupon.setCouponCode(cart.getAppliedCouponCode());
            appliedCoupon.setMessage(cart.getCouponMessage());
        } else {
            appliedCoupon = null;
        }
    }

    /**
     * Gets the name of the coupon that has been applied
     * @return The coupon name or an empty string if no coupon has been applied
     */
    public String getAppliedCouponName() {
        // The locally applied coupon takes precedence over the server's code. The server value may
        // itself be null.
        if (appliedCoupon != null) {
            return appliedCoupon.getCouponCode();
        }

        if (latestCheckoutInformation != null) {
            return latestCheckoutInformation.getAppliedCouponCode();
        }

        return "";
    }

    /**
     * Sets the coupon code that should be auto populated
     * @param couponCode The coupon code
     */
    void setAutoPopulatedCouponCode(String couponCode) {
        autoPopulatedCouponCode = couponCode;
    }

    /**
     * Gets the coupon code that should be auto populated
     * @return The coupon code to auto populate or null if not needed
     */
    public @Nullable String getAutoPopulatedCouponCode() {
        return autoPopulatedCouponCode;
    }

    /**
     * Gets the smart exclusion tooltip message if one is available with the current checkout information
     * @return The tooltip message or an empty string
     */
    public String getSmartExclusionTooltipMessage() {
        return latestCheckoutInformation != null ? latestCheckoutInformation.getSmartExclusionTooltipMessage() : "";
    }

    /**
     * Gets the coupon message that has been applied
     * @return The coupon message or an empty string if no coupon has been applied
     */
    public String getCouponMessage() {
        if (appliedCoupon == null) {
            return "";
        }

        return appliedCoupon.getMessage();
    }

    /**
     * Gets the currently selected shipping method
     * @return The currently selected shipping method
     */
    public @Nullable MapiAvailableShippingMethod getSelectedShippingMethod() {
        // The default is resolved lazily and cached, so later changes to the available methods do
        // not replace it here.
        if (selectedShippingMethod == null) {
            selectedShippingMethod = getDefaultShippingMethod(getAvailableShippingMethods());
        }
        return selectedShippingMethod;
    }

    /**
     * Gets the default method of shipping from the list of methods provided
     * @param methods A list of available shipping methods
     * @return The default shipping method or null if the list is empty / null
     */
    private static @Nullable MapiAvailableShippingMethod getDefaultShippingMethod(List<MapiAvailableShippingMethod> methods) {
        // Returns the first method flagged as default, or the first entry if none is flagged. For
        // an empty or null list it returns null.
        if (CollectionUtils.isEmptyCollection(methods)) {
            return null;
        }

        for (MapiAvailableShippingMethod method : methods) {
            if (method.isDefault()) {
                return method;
            }
        }

        return methods.get(INDEX_ZERO);
    }

    /**
     * Gets the shipment items from the shipment currently being used
     * @return The items in the shipment or an empty list if none selected
     */
    public List<MapiOrderItem> getShipmentItems() {
        // The order items are modified in place inside latestCheckoutInformation, so the filled-in
        // values persist for later calls.
        if (getMapiShipment() != null) {
            List<MapiOrderItem> orderItems = getMapiShipment().getOrderItems();
            for (MapiOrderItem orderItem : orderItems) {
                // A missing size is looked up in the local Item table. It is set to "" when not
                // found, so the lookup is not repeated next time.
                if (orderItem.getSize() == null) {
                    Item item = data.findObjectWhere(Item.class,
                            "item_id = ?",
                            Long.toString(orderItem.getItemId()));
                    orderItem.setSize(item != null ? item.getSize() : "");
                }

                Product product = data.findObjectWhere(Product.class,
                        "product_id = ?",
                        Long.toString(orderItem.getProductId()));

                // Falls back to the full product name when the product is not in the local store;
                // GTGT is false in that case.
                orderItem.setProductShortName(product != null ? product.getShortName() : orderItem.getProductName());
                orderItem.setIsGtgt(product != null && product.getIsGtgt());
            }

            return orderItems;
        }
        return new ArrayList<>(EMPTY_LIST_CAPACITY);
    }

    /**
     * Sets the selected shipping method
     * @param shippingMethod The shipping method that has been selected
     */
    public void setShippingMethod(MapiAvailableShippingMethod shippingMethod,
                                  DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {
        // The method must be one of the current shipment's methods, as judged by equals; anything
        // else is only logged.
        if (getAvailableShippingMethods() != null && getAvailableShippingMethods().contains(shippingMethod)) {
            // Set locally before the API call, so the selection stays even if the request fails.
            // Without a shipment, nothing is sent.
            selectedShippingMethod = shippingMethod;
            if (getMapiShipment() != null) {
                Call<MapiCheckoutInformation> setShippingMethodCall =
                        api.setShippingMethod(getMapiShipment().getShipmentId(),
                                selectedShippingMethod.getShippingRateID());
                // On success this refreshes latestCheckoutInformation and hands it to dmci.
                CheckoutInformationResponseCallback callback = new CheckoutInformationResponseCallback(dmci);

                setShippingMethodCall.enqueue(callback);

            }
        } else {
            FanLog.e(TAG, String.format("Attempt to set invalid shipping method %s, available methods: %s",
                    shippingMethod, getAvailableShippingMethods()));
        }
    }

    /**
     * Records the entered CVV locally
     * @param cvv The cvv that has been entered
     * @return true if the CVV is valid, false if not
     */
    public boolean setEnteredCvv(String cvv) {
        // Checks length only (3 to 4), not digits. On invalid input the previously entered CVV is
        // kept.
        if (!StringUtils.isBlank(cvv) &&
                cvv.length() >= CVV_MIN_LENGTH && cvv.length() <= CVV_MAX_LENGTH) {
            enteredCvv = cvv;
            return true;
        }
        return false;
    }

    /**
     * Gets the available shipping methods from the current shipment
     * @return The available shipping methods or an empty list if no shipment has been selected
     */
    public List<MapiAvailableShippingMethod> getAvailableShippingMethods() {
        MapiShipment shipment = getMapiShipment();
        if (shipment != null) {
            return shipment.getAvailableShippingMethods();
        }
        return new ArrayList<>(EMPTY_LIST_CAPACITY);
    }

    /**
     * Gets if the information has been entered necessary to make a final call to checkout
     * @return a boolean if enough information has been entered to checkout
     */
    public boolean isReadyToSubmitOrder() {
        // Each payment option is checked regardless of checkoutType, so any one of them being
        // present is enough.
        boolean hasValidPayPal = payPalPayId != null && payPalToken != null;
        // Addresses are judged from the server's checkout information, not from the local address
        // slots.
        boolean hasAddresses = latestCheckoutInformation != null
                && latestCheckoutInformation.getBillingAddress() != null
                && latestCheckoutInformation.getShippingAddress() != null;
        boolean hasValidCreditCard = guestEnteredCreditCard != null
                || (selectedCreditCard != null && !StringUtils.isBlank(enteredCvv));
        // Masterpass counts as paid once its addresses were accepted by the API, because the
        // payment is bound to the checkout by that call.
        boolean hasMasterpass = checkoutType == CheckoutType.MASTERPASS_CHECKOUT
                && hasSetCheckoutAddresses.get();
        boolean hasSetupVisaCheckout = visaCheckoutCardInfo != null;

        return hasAddresses
                && (hasValidCreditCard || hasValidPayPal || hasMasterpass || hasSetupVisaCheckout);
    }

    /**
     * Call the API to checkout - checks the information entered and then completes the order
     * using the information that was entered.
     * @param callback The callback to use
     * @return true if the checkout information is valid, false if not
     */
    public boolean checkout(final DataManagerCallbackInterface<String> callback) {
        // Returns false only here. True means the order request was enqueued, or, for UNSET, that
        // nothing was sent.
        if (!isReadyToSubmitOrder()) {
            FabricWrapper.logCheckoutError(new FabricCheckoutErrorEvent(
                    "Information is not ready to submit order", "submit_order"));
            return false;
        }

        Call<CheckoutCompleteResponse> checkoutCall = null;

        // Expects the latest checkout information to hold a shipment and selectedShippingMethod to
        // be set. isReadyToSubmitOrder checks neither.
        long shipmentId = getMapiShipment().getShipmentId();
        long shippingRateId = selectedShippingMethod.getShippingRateID();

        switch (checkoutType) {
            case GUEST_CHECKOUT:
                int month = guestEnteredCreditCard.getExpirationMonth();
                // Locale.US keeps ASCII digits whatever the device locale is. For example, month 3
                // is sent as "03", and year 27 is sent as "27".
                String monthString = String.format(Locale.US, MONTH_FORMAT, month);

                checkoutCall = api.completeGuestCheckout(
                        shipmentId, shippingRateId,
                        guestEnteredCreditCard.getCardNumber(), guestEnteredCreditCard.getCardType(),
                        guestEnteredCreditCard.getCvv(), monthString, Integer.toString(guestEnteredCreditCard.getExpirationYear()));
                break;
            case DALBENEX_ACCOUNT_CHECKOUT:
                // Account checkout sends the saved card's token with the CVV entered in this
                // session.
                checkoutCall = api.completeCheckout(shipmentId, shippingRateId, selectedCreditCard.getToken(), enteredCvv);
                break;
            case PAY_PAL_CHECKOUT:
                checkoutCall = api.completePayPalCheckout(shipmentId, shippingRateId, payPalToken, payPalPayId);
                break;
            case VISA_CHECKOUT:
                checkoutCall = api.completeVisaCheckout(shipmentId, shippingRateId, visaCheckoutInfo.getCallId(),
                        visaCheckoutInfo.getEncryptionKey(), visaCheckoutInfo.getEncryptedPaymentData(),
                        visaCheckoutInfo.getPartialAddress().getCountryCode(),
                        visaCheckoutInfo.getPartialAddress().getPostalCode());
                break;
            case MASTERPASS_CHECKOUT:
                // Masterpass payment details were already sent with setMasterpassCheckoutAddress,
                // so only the flag goes here.
                checkoutCall = api.completeMasterpassCheckout(shipmentId, shippingRateId, true);
                break;
            case UNSET:
                // No API action needed
                break;
        }

        if (checkoutCall != null) {
            checkoutCall.enqueue(new DalbenexApiCallback<CheckoutCompleteResponse>() {
                @Override
                public void onResponse(Call<CheckoutCompleteResponse> call,
                                       Response<CheckoutCompleteResponse> response) {
                    if (!response.isSuccessful()) {
                        handleCheckoutError(decodeMapiErrorFromResponse(response),
                                null, callback);
                    } else {
                        CheckoutCompleteResponse responseData = response.body();
                        if (responseData == null) {
                            handleCheckoutError(null, "No response body", callback);
                        } else if (responseData.isSuccessfullyProcessed()) {
                            String orderNumber = responseData.getOrderNumber();
                            if (callback != null) {
                                // The caller is told first. Tracking then reads totals from
                                // latestCheckoutInformation, which is still populated, and only
                                // after that are the cart cleared and the account refreshed.
                                callback.onBackgroundTasksComplete(orderNumber);
                            }
                            doCheckoutCompleteTracking(orderNumber);

                            FusedCartManager.getInstance().clearItemsInCart(null);
                            FusedCartManager.getInstance().syncCartTotalAfterLogout();
                            UserFusedDataManager.getInstance().getUpdatedAccount(null);
                        } else {
                            handleCheckoutError(null, "Checkout not successful", callback);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CheckoutCompleteResponse> call, Throwable t) {
                    // Transport failures are logged to Fabric after the base handling.
                    super.onFailure(call, t);

                    FabricWrapper.logCheckoutError(new FabricCheckoutErrorEvent(
                            DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_error_api_call_failed),
                            "submit_order"));
                }

                // A decoded server error wins over a local message. Local errors are logged with
                // code 0 and fall back to "Error" for the log, or to the standard problem string
                // for the caller.
                private void handleCheckoutError(@Nullable MapiServerError errorResponse,
                                                 @Nullable String errorMessage,
                                                 @Nullable DataManagerCallbackInterface<String> dmci) {
                    if (errorResponse != null) {
                        FabricWrapper.logCheckoutError(new FabricCheckoutErrorEvent(
                                errorResponse.getErrorCode(), errorResponse.getErrorDescription(),
                                "submit_order"));
                    } else {
                        FabricWrapper.logCheckoutError(new FabricCheckoutErrorEvent(
                                0, errorMessage != null ? errorMessage : "Error",
                                "submit_order"));
                    }
                    if (dmci != null && errorResponse != null) {
                        FanLog.e(TAG, "Checkout failure " + errorResponse.getErrorDescription());
                        dmci.onError(errorResponse.getErrorDescription(), null);
                    } else if (dmci != null) {
                        FanLog.e(TAG, "Checkout failure");
                        dmci.onError(errorMessage == null ?
                                DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_standard_error_there_was_a_problem) :
                                errorMessage, null);
                    }
                }
            });
        }

        return true;
    }

    /**
     * Gets the current shipment that the user will be buying from
     * @return The shipment or null if there are no shipments available
     */
    private @Nullable MapiShipment getMapiShipment() {
        // Only the first shipment is used everywhere in this class. The log line runs on every
        // call, and some methods call this several times.
        FanLog.e(TAG, String.format("Latest checkout information not null: %b", latestCheckoutInformation != null));
        if (latestCheckoutInformation != null && latestCheckoutInformation.getShippingInformationContainer() != null &&
                latestCheckoutInformation.getShippingInformationContainer().getShipments() != null &&
                latestCheckoutInformation.getShippingInformationContainer().getShipments().size() > 0) {
            return latestCheckoutInformation.getShippingInformationContainer().getShipments().get(0);
        }
        return null;
    }

    /**
     * Attempts to apply a coupon. If it is successful, it will modify the internal checkout information
     * and return the new checkout information to the callback.
     * If not successful, it will return an error.
     * @param couponCode The coupon code that was entered
     * @param isCheckout Signifies if the apply was called during checkout
     *                   (true) or on the cart fragment (false)
     * @param dmci The callback to use
     */
    public void applyCoupon(String couponCode, boolean isCheckout,
                            DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {

        // dmci is called without a null check here, so it must be non-null.
        Context applicationContext = DalbenexContextManager.getApplicationContext();

        if (StringUtils.isBlank(couponCode)) {
            dmci.onError(applicationContext.getString(R.string.dalbenex_coupon_code_error), null);
            return;
        }

        // If coupon code was entered, and that coupon code matches their latest information,
        // just call back success
        // Only do this if there is already a coupon code on the message
        couponCode = couponCode.trim();
        if (latestCheckoutInformation != null
                && latestCheckoutInformation.getAppliedCouponCode() != null
                && couponCode.equals(latestCheckoutInformation.getAppliedCouponCode())) {
            dmci.onBackgroundTasksComplete(null);
            return;
        }

        // The response updates appliedCoupon. When isCheckout is true, it also reloads checkout
        // information before calling back.
        AddCouponResponseCallback callback = new AddCouponResponseCallback(isCheckout, dmci);

        api.applyCoupon(couponCode).enqueue(callback);
    }

    /**
     * Removes a coupon that had previously been applied to the checkout process, calling back
     * with the new checkout information
     * @param isCheckout Signifies if the remove was called during checkout
     *                   (true) or on the cart fragment (false)
     *                   Dictates lots of information passed back
     * @param dmci The callback to use
     */
    public void removeCoupon(final boolean isCheckout, final DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {
        // dmci is passed to the base callback, which receives the response first.
        api.deleteCoupon().enqueue(new DalbenexApiCallback<Void>(dmci) {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                super.onResponse(call, response);

                // Only a successful delete clears the local coupon. Inside checkout the totals are
                // reloaded; from the cart the callback completes with null.
                if (response.isSuccessful()) {
                    appliedCoupon = null;
                    if (isCheckout) {
                        getCheckoutInformation(dmci);
                    } else {
                        dmci.onBackgroundTasksComplete(null);
                    }
                }
            }
        });
    }

    /**
     * Attempts to apply a gift card. If it is successful, it will modify the internal checkout information
     * and return the new checkout information to the callback.
     * If not successful, it will return an error.
     * @param number The number of the card that was entered
     * @param pin If a PIN is required by the card, pass it here, otherwise pass null
     * @param dmci The callback to use
     */
    public void applyGiftCard(String number, String pin, DataManagerCallback<MapiCheckoutInformation> dmci) {
        // A blank PIN selects the number-only request, e.g. pin "" or null sends only the number.
        Call<GiftCard> applyGiftCardCall = StringUtils.isBlank(pin)
                ? api.applyGiftCard(number) : api.applyGiftCard(number, pin);
        ApplyGiftCardResponseCallback callback = new ApplyGiftCardResponseCallback(dmci);

        applyGiftCardCall.enqueue(callback);
    }

    /**
     * Modifies the given card field with the given value
     * @param newValue The new value
     * @param field The field being modified
     */
    public void modifyCardData(String newValue, CreditCardField field) {
        // The guest card is created on first edit, so later reads see a card even if it is
        // incomplete.
        if (guestEnteredCreditCard == null) {
            guestEnteredCreditCard = new MapiCreditCard();
        }

        switch (field) {
            case CARD_NUMBER:
                guestEnteredCreditCard.setCardNumber(newValue);
                guestEnteredCreditCard.setCardType(CreditCardFusedDataManager.getCardType(newValue));
                break;
            case DISPLAY_NAME:
                guestEnteredCreditCard.setDisplayName(newValue);
                break;
            case CVV:
                guestEnteredCreditCard.setCvv(newValue);
                break;
            case EXPIRATION_MONTH:
                // An unparsable month or year is stored as 0. For example, "ab" becomes 0, which
                // the expiry check then rejects.
                try {
                    guestEnteredCreditCard.setExpirationMonth(Integer.parseInt(newValue));
                } catch (NumberFormatException e) {
                    guestEnteredCreditCard.setExpirationMonth(0);
                }
                break;
            case EXPIRATION_YEAR:
                try {
                    guestEnteredCreditCard.setExpirationYear(Integer.parseInt(newValue));
                } catch (NumberFormatException e) {
                    guestEnteredCreditCard.setExpirationYear(0);
                }
                break;
            // Cardholder names are written to the billing address, not to the card.
            case FIRST_NAME:
                modifyAddressData(newValue, AddressField.FIRST_NAME, AddressType.BILLING);
                break;
            case LAST_NAME:
                modifyAddressData(newValue, AddressField.LAST_NAME, AddressType.BILLING);
                break;
        }
    }

    /**
     * Checks if the given value is valid for the given card field
     * @param newValue The new value
     * @param field The field that is being checked
     * @return A boolean of if the given value is valid for that field
     */
    public boolean isValidCardField(String newValue, CreditCardField field) {
        // This has side effects. It creates the guest card if missing, and for name fields it
        // writes the value into the billing address.
        if (guestEnteredCreditCard == null) {
            guestEnteredCreditCard = new MapiCreditCard();
        }
        if (newValue == null) {
            return false;
        }

        switch (field) {
            case CARD_NUMBER:
                // A number is valid exactly when its card type is recognised. The length constants
                // are not applied here.
                String cardType = CreditCardFusedDataManager.getCardType(newValue);
                return !cardType.equals("unknown");
            case DISPLAY_NAME:
                return !StringUtils.isBlank(newValue);
            case CVV:
                return TextUtils.isDigitsOnly(newValue) &&
                        newValue.length() >= CVV_MIN_LENGTH && newValue.length() <= CVV_MAX_LENGTH;
            case EXPIRATION_MONTH:
                // The format check uses newValue, but the date check uses the month and year
                // already stored on the card. Call modifyCardData first for the check to include
                // the new value.
                return StringUtils.isValidMonth(newValue) &&
                        CreditCardFusedDataManager.checkAgainstCurrentDate(
                                guestEnteredCreditCard.getExpirationMonth(),
                                guestEnteredCreditCard.getExpirationYear());
            case EXPIRATION_YEAR:
                // The year must be exactly two characters, e.g. "27".
                return !StringUtils.isBlank(newValue) &&
                        newValue.length() == 2 /* expiration year has 2 digits */ &&
                        CreditCardFusedDataManager.checkAgainstCurrentDate(
                                guestEnteredCreditCard.getExpirationMonth(),
                                guestEnteredCreditCard.getExpirationYear());
            case FIRST_NAME:
                modifyAddressData(newValue, AddressField.FIRST_NAME, AddressType.BILLING);
                return StringUtils.notBlankWithNoSpecialCharacters(newValue);
            case LAST_NAME:
                modifyAddressData(newValue, AddressField.LAST_NAME, AddressType.BILLING);
                return StringUtils.notBlankWithNoSpecialCharacters(newValue);
        }

        return false;
    }

    /**
     * Gets the data for the given field of the given address (type 1 == billing, type 2 == shipping)
     * @param addressField The field to get data for
     * @param addressType The address type in question: 1 is the billing address,
     *                    2 is the shipping address
     * @return The field of data
     */
    public String getAddressData(AddressField addressField, int addressType) {
        Address address = getAddressByType(addressType);

        return AddressFusedDataManager.getInstance().getAddressData(address, addressField);
    }

    /**
     * Modifies the given address (type 1 == billing, type 2 == shipping) with the new value
     * @param newValue The new value
     * @param addressField The field being modified
     * @param addressType The address type in question: 1 is the billing address,
     *                    2 is the shipping address
     */
    public void modifyAddressData(String newValue, AddressField addressField, int addressType) {
        // NONE is ignored. Types other than BILLING or SHIPPING build an address that setAddress
        // then discards.
        if (addressType == AddressType.NONE) {
            // At this point, the address type should be known
            return;
        }

        Address address = getAddressByType(addressType);
        // A missing address is created on first edit and stored into its slot below.
        if (address == null) {
            address = new Address();
        }
        // An edited shipping address is a new one: the name copied from billing is dropped, so
        // confirmAddressOnApi names it from its own fields and posts it.
        if (addressType == AddressType.SHIPPING) {
            address.setAddressName(null);
        }

        AddressFusedDataManager.getInstance().modifyAddressData(address, newValue, addressField);

        setAddress(address, addressType);
    }

    /**
     * Checks if the given value is valid for the given address field and the given address (billing/shipping)
     * @param newValue The new value
     * @param addressField The field that is being checked
     * @param addressType The address type in question: 1 is the billing address,
     *                    2 is the shipping address
     * @return A boolean of if the given value is valid for that field
     */
    public boolean isValidAddressField(String newValue, AddressField addressField, int addressType) {
        // Returns false when the slot for this type is still empty.
        if (addressType == AddressType.NONE) {
            // At this point, the address type should be known
            return false;
        }
        Address address = getAddressByType(addressType);
        return address != null &&
                AddressFusedDataManager.getInstance().isValidAddressField(newValue, addressField, address);
    }

    /**
     * Gets if the current address is valid
     * @param address The address in question
     * @return A boolean if it is valid
     */
    private boolean isAddressValid(Address address) {
        return address != null && AddressFusedDataManager.getInstance().isAddressValid(address);
    }

    /**
     * Confirms or adds the given address (type 1 == billing, type 2 == shipping)
     * @param addressType The type of address: 1 is the billing address, 2 is the shipping address
     * @param dmci The callback to use
     */
    public void confirmAddressOnApi(int addressType, @Nullable
                                    final DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {
        // With a shared address, shipping needs no confirmation and the callback completes at once
        // with null.
        if (addressType == AddressType.SHIPPING && useBillingAddressForShipping) {
            if (dmci != null) {
                dmci.onBackgroundTasksComplete(null);
            }
            return;
        }

        final Address address = getAddressByType(addressType);
        if (!AddressFusedDataManager.getInstance().isAddressValid(address)) {
            if (dmci != null) {
                Context applicationContext = DalbenexContextManager.getApplicationContext();
                dmci.onError(address != null ?
                        applicationContext.getString(R.string.dalbenex_address_is_not_valid, address.getAddressName()) :
                        applicationContext.getString(R.string.dalbenex_no_valid_address),
                        null);
            }
            return;
        }

        AddressFusedDataManager.getInstance().confirmOrAddAddressOnApi(address, new DataManagerCallback<Address>(){
            @Override
            public void onBackgroundTasksComplete(Address responseData) {
                // Cleared so isReadyToReviewOrder and isReadyToSubmitOrder are false until fresh
                // information for the new address arrives.
                latestCheckoutInformation = null;
                Call<Void> setCheckoutAddressCall = getCreditCardSetCheckoutAddressesCall();
                // false lets the callback complete without waiting for checkout information,
                // unless none has been loaded yet.
                makeSetAddressCall(false, setCheckoutAddressCall, dmci);
            }

            @Override
            public void onError(String errorMessage, RetryOnErrorCallback retryCallback) {
                if (dmci != null) {
                    dmci.onError(errorMessage, retryCallback);
                }
            }
        });
    }

    /**
     * Gets the call to set the paypal checkout
     * @return The call to set the information
     */
    private Call<Void> getPaypalSetCheckoutAddressCall() {
        // Uses the token and payer id stored by setPayPalInfo.
        return api.setPayPalCheckoutAddress(payPalToken, payPalPayId);
    }

    /**
     * Unlike the other set-address calls, this response carries checkout information, which
     * makeSetAddressCall applies directly.
     */
    private Call<MapiCheckoutInformation> getMasterpassSetCheckoutAddressCall(MasterpassCheckoutInformation masterpassCheckoutInformation) {
        return api.setMasterpassCheckoutAddress(masterpassCheckoutInformation.getOauthToken(),
                masterpassCheckoutInformation.getOauthVerifier(),
                masterpassCheckoutInformation.getCheckoutResourceUrl());
    }

    /**
     * Gets the call to set the visa checkout
     * @return The call to set the information
     */
    private Call<Void> getVisaCheckoutSetCheckoutAddressCall() {
        // Requires visaCheckoutInfo and its partial address to be set by
        // setVisaCheckoutPaymentInfo.
        return api.setVisaCheckoutAddress(
                visaCheckoutInfo.getCallId(), visaCheckoutInfo.getEncryptionKey(),
                visaCheckoutInfo.getEncryptedPaymentData(),
                visaCheckoutInfo.getPartialAddress().getCountryCode(),
                visaCheckoutInfo.getPartialAddress().getPostalCode());
    }

    /**
     * Gets the call to set the credit card checkout
     * @return The call to set the information
     */
    private @Nullable Call<Void> getCreditCardSetCheckoutAddressesCall() {
        // A separate shipping name is sent only when address sharing is off and the shipping
        // address has a name.
        boolean includeShipping = currentShippingAddress != null
                && !useBillingAddressForShipping
                && !StringUtils.isEmpty(currentShippingAddress.getAddressName());
        String billingAddressName = null,
                shippingAddressName = null;

        // The billing name comes from the selected saved card's address in account checkout, then
        // from the billing address, then from the shipping address. With none of these, no call is
        // built.
        if (checkoutType == CheckoutType.DALBENEX_ACCOUNT_CHECKOUT && selectedCreditCard != null &&
                !StringUtils.isBlank(selectedCreditCard.getAddressName())) {
            billingAddressName = selectedCreditCard.getAddressName();
        } else if (currentBillingAddress != null) {
            billingAddressName = currentBillingAddress.getAddressName();
        } else if (currentShippingAddress != null) {
            billingAddressName = currentShippingAddress.getAddressName();
        } else {
            return null;
        }

        if (includeShipping) {
            shippingAddressName = currentShippingAddress.getAddressName();
        }

        // Without a separate shipping address, the billing name is sent for both. For example, a
        // billing name of "Home" sends ("Home", "Home").
        return includeShipping ?
                api.setCheckoutAddress(billingAddressName, shippingAddressName) :
                api.setCheckoutAddress(billingAddressName, billingAddressName);
    }

    /**
     * Calls /checkout/address with the correct address names
     * @param mustGetCheckoutInformationBeforeCallback true if the checkout information call must
     *                                                 finish before the appropriate callback is called
     * @param callForExecution The call that should be executed (setting address data) or null if
     *                         all needed address data is set
     * @param dmci The callback to use
     */
    private void makeSetAddressCall(final boolean mustGetCheckoutInformationBeforeCallback, Call callForExecution,
                                    @Nullable DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {
        // A null dmci keeps whatever listener is already registered, which is how the PayPal,
        // Masterpass and Visa setters report through setCheckoutAddressCallback.
        if (dmci != null) {
            checkoutAddressCallback = dmci;
        }

        if (callForExecution != null) {
            callForExecution.enqueue(new CheckoutApiCallback() {
                @Override
                public void onResponse(Call call, Response response) {
                    super.onResponse(call, response);

                    if (response.isSuccessful()) {
                        // Must be set before getCheckoutInformation below, which does nothing
                        // while it is false.
                        hasSetCheckoutAddresses.set(true);

                        boolean isInformationResponse = response.body() instanceof MapiCheckoutInformation;
                        boolean needsInformation = latestCheckoutInformation == null && !isInformationResponse;

                        // Fetching keeps checkoutAddressCallback registered after it is called, so
                        // it also receives later set-address results.
                        if (mustGetCheckoutInformationBeforeCallback || needsInformation) {
                            getCheckoutInformation(checkoutAddressCallback);
                        } else if (isInformationResponse) {
                            // Masterpass returns the information itself, so it is applied without
                            // another request and the one-shot listener is then dropped.
                            new CheckoutInformationResponseCallback(checkoutAddressCallback)
                                    .onResponse(call, response);
                            if (checkoutAddressCallback != null) {
                                checkoutAddressCallback = null;
                            }
                        } else {
                            // Here the listener completes with null immediately, before the
                            // fetched information arrives.
                            getCheckoutInformationAsyncAndCallCallback();
                        }

                    } else if (checkoutAddressCallback != null) {
                        final MapiServerError serverError = decodeMapiErrorFromResponse(response);
                        String errorMessage;

                        if (serverError != null) {
                            // Modified order items mean the cart changed on the server, so the
                            // cart is reloaded from the API and the server's description is shown.
                            if (serverError.getErrorCode() == MapiErrorCode.MODIFIED_ORDER_ITEMS.getCode()) {
                                FusedCartManager.getInstance().takeCartFromApi();
                                errorMessage = serverError.getErrorDescription();
                            } else {
                                Map<String, List<String>> details = serverError.getErrors();

                                // Field errors are joined in map order. For example, {a:[x, y],
                                // b:[z]} becomes "x,", newline, "y,", a blank line, then "z".
                                if (details != null && details.size() > 0) {
                                    StringBuilder errorDetailsStringBuilder = new StringBuilder();

                                    Iterator<List<String>> detailIterator = details.values().iterator();
                                    while (detailIterator.hasNext()) {
                                        List<String> detailMessages = detailIterator.next();
                                        Iterator<String> detailMessagesIterator = detailMessages.iterator();
                                        while (detailMessagesIterator.hasNext()) {
                                            String detailMessage = detailMessagesIterator.next();
                                            errorDetailsStringBuilder.append(detailMessage);
                                            // Add comma & new line if more messages to add
                                            if (detailMessagesIterator.hasNext()) {
                                                // %n is the platform line separator.
                                                errorDetailsStringBuilder.append(String.format(Locale.US, ",%n"));
                                            }
                                        }
                                        // Add comma & two new lines if more details to add
                                        if (detailIterator.hasNext()) {
                                            errorDetailsStringBuilder.append(String.format(Locale.US, ",%n%n"));
                                        }
                                    }

                                    errorMessage = errorDetailsStringBuilder.toString();
                                } else {
                                    errorMessage = serverError.getErrorDescription();
                                }
                            }
                        } else {
                            errorMessage = DalbenexContextManager.getApplicationContext()
                                    .getString(R.string.dalbenex_standard_error_something_didnt_work);
                        }
                        // The listener is one-shot on error and is removed after reporting.
                        checkoutAddressCallback.onError(errorMessage, null);
                        checkoutAddressCallback = null;
                    }
                }
            });

        } else if (hasSetCheckoutAddresses.get()) {
            // With no call to make, information is reloaded only if addresses were already
            // accepted. Otherwise nothing happens and the stored callback is not called.
            if (mustGetCheckoutInformationBeforeCallback) {
                getCheckoutInformation(checkoutAddressCallback);
            } else {
                getCheckoutInformationAsyncAndCallCallback();
            }
        }
    }

    /**
     * Gets the checkout information asynchronously and then calls the callback
     */
    private void getCheckoutInformationAsyncAndCallCallback() {
        // The listener is told of completion with null data straight away, not when the
        // information arrives.
        getCheckoutInformation(null);
        if (checkoutAddressCallback != null) {
            checkoutAddressCallback.onBackgroundTasksComplete(null);
            checkoutAddressCallback = null;
        }
    }

    /**
     * Gets the checkout information and then calls the given callback
     * @param dmci The callback to use
     */
    private void getCheckoutInformation(DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {
        // Until addresses are accepted this is a no-op, and dmci is never called.
        if (hasSetCheckoutAddresses.get()) {
            api.getCheckout().enqueue(new CheckoutInformationResponseCallback(dmci));
        }
    }

    /**
     * Gets the address of the type that is specified
     * @param addressType The address type to use: 1 is the billing address,
     *                    2 is the shipping address
     * @return The address or null if it does not exist
     */
    public @Nullable Address getAddressByType(int addressType) {
        Address address = null;
        // Any type other than BILLING or SHIPPING yields null.
        if (addressType == AddressType.BILLING) {
            address = currentBillingAddress;
        } else if (addressType == AddressType.SHIPPING) {
            address = currentShippingAddress;
        }

        return address;
    }

    /**
     * Verifies that the credit card information is all valid
     * @return A boolean if the card information is verified
     */
    public boolean isCardInformationValid() {
        if (guestEnteredCreditCard == null) {
            return false;
        }

        // The name must be non-blank without special characters, and the card type must be
        // recognised. The expiry must also pass the current-date check.
        boolean nameValid = StringUtils.notBlankWithNoSpecialCharacters(guestEnteredCreditCard.getDisplayName());
        boolean cardNumberValid = !CreditCardFusedDataManager.getCardType(guestEnteredCreditCard.getCardNumber()).equals("unknown");
        boolean expirationValid = CreditCardFusedDataManager.checkAgainstCurrentDate(
                guestEnteredCreditCard.getExpirationMonth(), guestEnteredCreditCard.getExpirationYear());
        boolean cvvValid = CreditCardFusedDataManager.checkValidCvv(guestEnteredCreditCard.getCvv());

        FanLog.v(TAG, String.format("Display name valid: %b, Card number valid: %b, " +
                        "Expiration in future: %b, Cvv valid: %b",
                nameValid, cardNumberValid, expirationValid, cvvValid));
        return nameValid && cardNumberValid && expirationValid && cvvValid;
    }

    /**
     * Verifies that the address information is all valid
     * @return A boolean if the address information is verified
     */
    public boolean isAddressValid(int addressType) {
        Address address = getAddressByType(addressType);

        return isAddressValid(address);
    }

    /**
     * Sets the given address of the given type (billing or shipping)
     * @param address The address information
     * @param addressType The type of address: 1 is the billing address,
     *                    2 is the shipping address
     */
    private void setAddress(Address address, int addressType) {
        if (addressType == AddressType.BILLING) {
            currentBillingAddress = address;
        } else if (addressType == AddressType.SHIPPING) {
            currentShippingAddress = address;
        }
    }

    /**
     * Sets the default address for one of the addresses (billing/shipping) using the address name
     * @param addressName The name of the address
     * @param addressType The address type to use: 1 is the billing address,
     *                    2 is the shipping address
     * @param dmci The callback to use
     */
    public void setAddress(String addressName, int addressType,
                           DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {
        // If no address has this name, the slot is set to null.
        Address address = AddressFusedDataManager.getInstance().findAddressByName(addressName);

        setAddress(address, addressType);

        // true makes dmci wait for refreshed checkout information.
        Call<Void> setAddressCall = getCreditCardSetCheckoutAddressesCall();
        makeSetAddressCall(true, setAddressCall, dmci);
    }

    /**
     * Sets the credit card for the checkout
     * @param cardToken The credit card token
     */
    public void setCreditCard(String cardToken, DataManagerCallback<MapiCheckoutInformation> dmci) {
        // In account checkout, the selected card's address name becomes the billing name sent by
        // the set-address call below.
        selectedCreditCard = CreditCardFusedDataManager.getInstance().getCreditCardByToken(cardToken);

        Call<Void> setAddressCall = getCreditCardSetCheckoutAddressesCall();
        makeSetAddressCall(true, setAddressCall, dmci);
    }

    public CreditCard getCurrentCreditCard() {
        return selectedCreditCard;
    }

    /**
     * Gets if the current shipping address is the same as the billing address and is not specified in settings
     * @return A boolean if the billing and shipping addresses are the same and the user has not entered a
     * new shipping address
     */
    public boolean shouldUseBillingAddressForShipping() {
        // This is also true when no shipping address is set or it equals billing, regardless of
        // the flag.
        return useBillingAddressForShipping
                || currentShippingAddress == null
                || currentShippingAddress.equals(currentBillingAddress);
    }

    /**
     * Sets if the user would like to use the billing address for the shipping address
     * @param newUse A boolean denoting if it should be used
     */
    public void setUseBillingAddressForShipping(boolean newUse) {
        // Takes effect on the next getCurrentShippingAddress call and the next set-address call.
        useBillingAddressForShipping = newUse;
    }

    /**
     * Gets if the address action button should be hidden
     * @return A boolean of if the address action button should be hidden
     */
    public boolean shouldHideAddressActionButton() {
        // These providers supply the addresses, so the address action is hidden for them.
        return checkoutType == CheckoutType.PAY_PAL_CHECKOUT
                || checkoutType == CheckoutType.VISA_CHECKOUT
                || checkoutType == CheckoutType.MASTERPASS_CHECKOUT;
    }

    /**
     * Sets the PayPal information from the callback of a PayPal sign in
     * @param token The token
     * @param payerId The payer id
     */
    public void setPayPalInfo(String token, String payerId) {
        // Stored before the reset, which does not touch them, so the set-address call below can
        // read them.
        payPalPayId = payerId;
        payPalToken = token;

        // The reset clears hasSetCheckoutAddresses, so checkout information is only fetched after
        // the PayPal address call succeeds.
        resetCheckoutData();

        makeSetAddressCall(true, getPaypalSetCheckoutAddressCall(), null);
    }

    /**
     * Sets the masterpass information
     * @param masterpassCheckoutInformation information used by this method
     */
    public void setMasterpassInfo(MasterpassCheckoutInformation masterpassCheckoutInformation) {
        resetCheckoutData();

        // false because the Masterpass response already carries checkout information.
        makeSetAddressCall(false, getMasterpassSetCheckoutAddressCall(masterpassCheckoutInformation), null);
    }

    /**
     * Sets the visa checkout information from the callback of a visa checkout sign in
     * @param inputJson The returned payment information
     */
    public void setVisaCheckoutPaymentInfo(String inputJson) {
        if (StringUtils.isBlank(inputJson)) {
            return;
        }

        Gson gson = new Gson();
        // JSON that parses to null replaces any earlier Visa info with null and stops here.
        visaCheckoutInfo = gson.fromJson(inputJson, VisaCheckoutInfo.class);

        if (visaCheckoutInfo == null) {
            return;
        }

        resetCheckoutData();

        // The card preview fetch and the address call run in parallel. visaCheckoutCardInfo is not
        // reset, so the previous preview remains until the new one arrives.
        getVisaCreditCardInfo();
        makeSetAddressCall(true, getVisaCheckoutSetCheckoutAddressCall(), null);
    }

    /**
     * Gets the credit info call for the current visa checkout information
     */
    private void getVisaCreditCardInfo() {
        api.getVisaCheckoutCardinfo(
                visaCheckoutInfo.getCallId(), visaCheckoutInfo.getEncryptionKey(),
                visaCheckoutInfo.getEncryptedPaymentData(),
                visaCheckoutInfo.getPartialAddress().getCountryCode(),
                visaCheckoutInfo.getPartialAddress().getPostalCode()).enqueue(new CheckoutApiCallback<VisaCheckoutCardInfo>() {
            @Override
            public void onResponse(Call call, Response response) {
                super.onResponse(call, response);

                // Only success updates the preview and notifies the listener registered through
                // setVisaCheckoutCardInfoCallback.
                if (response.isSuccessful()) {
                    visaCheckoutCardInfo = (VisaCheckoutCardInfo) response.body();

                    if (visaCheckoutCardInfoCallback != null) {
                        visaCheckoutCardInfoCallback.onBackgroundTasksComplete(null);
                    }
                }
            }
        });
    }

    /**
     * Gets the last four digits of the card for the current visa checkout payment information
     * NOTE: This is ONLY valid if {@link VisaCheckoutCardInfo} was correctly returned from the API!
     * If it has not yet been set/returned, this will return an empty string
     * @return The last four digits
     */
    public String getVisaCheckoutLatest4Digits() {
        if (visaCheckoutCardInfo == null) {
            return "";
        }

        return String.valueOf(visaCheckoutCardInfo.getLastFourDigits());
    }

    /**
     * Gets the URL of the card art for the current visa checkout payment information
     * NOTE: This is ONLY valid if {@link VisaCheckoutCardInfo} was correctly returned from the API!
     * If it has not yet been set/returned, this will return an empty string
     * @return The card art URL
     */
    public String getVisaCheckoutCardArtUrl() {
        // Only the first card art entry is used. A missing list, an empty list or a null first
        // entry gives "".
        if (visaCheckoutCardInfo == null
                || visaCheckoutCardInfo.getCardArtList() == null
                || visaCheckoutCardInfo.getCardArtList().size() == 0
                || visaCheckoutCardInfo.getCardArtList().get(0) == null) {
            return "";
        }

        return visaCheckoutCardInfo.getCardArtList().get(0).getImageUrl();
    }

    /**
     * Gets the external payment URL (PayPal)
     * @return The external payment URL or null if one has not been set
     */
    public String getExternalPaymentUrl() {
        return externalPaymentUrl;
    }

    /**
     * Gets the last useful four digits of the current card number. During typing, this will return
     * the last four digits of what has been entered, then will display the actual last four digits
     * @return The last four digits of the credit card or an empty string if there are none
     */
    public String getLast4DigitsOfCurrentCreditCard() {
        // Prefers digits from the full card number, including a partly typed one, and falls back
        // to the saved card's stored last four.
        String currentCardNumber = CreditCardFusedDataManager.getLast4DigitsFromCardNumber(getCurrentCardNumber());

        if (!StringUtils.isEmpty(currentCardNumber)) {
            return currentCardNumber;
        }

        if (selectedCreditCard != null) {
            return selectedCreditCard.getLastFourDigits();
        }

        return "";
    }

    /**
     * Gets the card number for the card being used
     * @return The card number or null if neither of the cards are set
     */
    private @Nullable String getCurrentCardNumber() {
        // The guest-entered card is used only in guest checkout. Otherwise the saved card is used,
        // or null if there is none.
        return checkoutType == CheckoutType.GUEST_CHECKOUT && guestEnteredCreditCard != null
                ? guestEnteredCreditCard.getCardNumber()
                : (selectedCreditCard != null ? selectedCreditCard.getCardNumber() : null);
    }

    @Nullable
    public String getPaymentMethodForTracking() {
        // Returns null until checkout information has been loaded. Guest and account types read
        // the card of that type.
        if (latestCheckoutInformation == null) {
            return null;
        }

        String trackingPaymentMethod;

        switch (checkoutType) {
            case GUEST_CHECKOUT:
                trackingPaymentMethod = getGuestEnteredCreditCard().getCardType();
                break;
            case DALBENEX_ACCOUNT_CHECKOUT:
                trackingPaymentMethod = selectedCreditCard.getCardType();
                break;
            case PAY_PAL_CHECKOUT:
                trackingPaymentMethod = "Paypal";
                break;
            case VISA_CHECKOUT:
                trackingPaymentMethod = "visa checkout";
                break;
            case MASTERPASS_CHECKOUT:
                trackingPaymentMethod = "masterpass";
                break;
            default:
                trackingPaymentMethod = null;
                break;
        }
        return trackingPaymentMethod;
    }

    /* ******************************************
     * ******************************************
     * ******************************************
     *
     * Fused data and API management
     */
    private class CheckoutInformationResponseCallback extends CheckoutApiCallback<MapiCheckoutInformation> {
        /**
         * Stores each successful checkout response as latestCheckoutInformation and syncs the
         * coupon, addresses and shipping method from it.
         */
        private final DataManagerCallbackInterface<MapiCheckoutInformation> callback;

        CheckoutInformationResponseCallback(DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {
            super(dmci);
            callback = dmci;
        }

        @Override
        public void onResponse(Call<MapiCheckoutInformation> call, Response<MapiCheckoutInformation> response) {
            super.onResponse(call, response);

            if (response.isSuccessful()) {
                // Must be assigned first, because getAvailableShippingMethods below reads the new
                // information.
                latestCheckoutInformation = response.body();

                // Case-insensitive. The local coupon is replaced only when the code actually
                // differs, so an existing coupon message is kept.
                if (!StringUtils.isBlank(latestCheckoutInformation.getAppliedCouponCode())
                        && (appliedCoupon == null
                        || !latestCheckoutInformation.getAppliedCouponCode().equalsIgnoreCase(appliedCoupon.getCouponCode()))) {
                    appliedCoupon = new AppliedCoupon();
                    appliedCoupon.setCouponCode(latestCheckoutInformation.getAppliedCouponCode());
                }

                if (latestCheckoutInformation.shouldPopulateCouponCode()) {
                    autoPopulatedCouponCode = latestCheckoutInformation.getCouponCodeToAutoPopulate();
                } else {
                    autoPopulatedCouponCode = null;
                }

                // Make sure we have a billing address saved
                if (currentBillingAddress == null) {
                    // Server addresses fill only empty slots, so locally entered addresses are not
                    // overwritten.
                    currentBillingAddress = modelConverter.convertAddress(latestCheckoutInformation.getBillingAddress(), data);
                }
                if (currentShippingAddress == null) {
                    currentShippingAddress = modelConverter.convertAddress(latestCheckoutInformation.getShippingAddress(), data);
                }

                if (latestCheckoutInformation.getSelectedShippingMethods() != null &&
                        !latestCheckoutInformation.getSelectedShippingMethods().isEmpty()) {
                    // ToDo We might have multiple shipments, which the app won't handle correctly as of now
                    Integer selectedShippingMethodId = latestCheckoutInformation.getSelectedShippingMethods().entrySet().iterator().next().getValue();

                    // Matched by shipping rate id against the first shipment's methods. If nothing
                    // matches, the previous selection stays.
                    if (selectedShippingMethodId != null) {
                        for (MapiAvailableShippingMethod shippingMethod : getAvailableShippingMethods()) {
                            if (shippingMethod.getShippingRateID().intValue() == selectedShippingMethodId.intValue()) {
                                selectedShippingMethod = shippingMethod;
                                break;
                            }
                        }
                    }
                }

                // A fetch made for no listener tells the one registered by now: a screen that
                // registered after the set-address answer still gets the information.
                DataManagerCallbackInterface<MapiCheckoutInformation> listener =
                        callback != null ? callback : checkoutAddressCallback;
                if (listener != null) {
                    listener.onBackgroundTasksComplete(latestCheckoutInformation);
                }
            }
        }
    }

    /**
     * Applies the coupon result to appliedCoupon. When called from checkout, it also reloads
     * checkout information.
     */
    private class AddCouponResponseCallback extends CheckoutApiCallback<AddCouponResponse> {
        private final boolean isCheckout;
        private final DataManagerCallbackInterface<MapiCheckoutInformation> callback;

        AddCouponResponseCallback(boolean isCheckout, DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {
            super(dmci);
            this.isCheckout = isCheckout;
            callback = dmci;
        }

        @Override
        public void onResponse(Call<AddCouponResponse> call, Response<AddCouponResponse> response) {
            AddCouponResponse addCouponResponse;

            if (response.isSuccessful()) {
                addCouponResponse = response.body();
            } else {
                Gson gson = new Gson();
                // Error responses are parsed with the same model so the server's coupon message
                // can still be shown.
                try {
                    addCouponResponse = gson.fromJson(response.errorBody().charStream(), AddCouponResponse.class);
                } catch (JsonParseException e) {
                    addCouponResponse = null;
                }
            }

            // An unreadable response clears the applied coupon and reports the generic error.
            if (addCouponResponse == null) {
                appliedCoupon = null;
                if (callback != null) {
                    String errorMessage = DalbenexContextManager.getApplicationContext()
                            .getString(R.string.dalbenex_standard_error_something_didnt_work);
                    callback.onError(errorMessage, null);
                }
                return;
            }

            if (addCouponResponse.isValidCoupon()) {
                appliedCoupon = new AppliedCoupon();
                appliedCoupon.setCouponCode(addCouponResponse.getCouponCode());
                appliedCoupon.setMessage(addCouponResponse.getMessage());

                if (isCheckout) {
                    api.getCheckout().enqueue(new CheckoutInformationResponseCallback(callback));
                } else {
                    // Outside checkout the callback completes with null and no reload; the
                    // callback must be non-null in this path.
                    callback.onBackgroundTasksComplete(null);
                }
            } else {
                appliedCoupon = null;
                if (callback != null) {
                    callback.onError(addCouponResponse.getMessage(), null);
                }
            }
        }
    }

    /**
     * On success, reloads checkout information so the totals include the gift card.
     */
    private class ApplyGiftCardResponseCallback extends CheckoutApiCallback<GiftCard> {
        private final DataManagerCallbackInterface<MapiCheckoutInformation> callback;

        ApplyGiftCardResponseCallback(@Nullable DataManagerCallbackInterface<MapiCheckoutInformation> dmci) {
            super(dmci);
            callback = dmci;
        }

        @Override
        public void onResponse(Call<GiftCard> call, Response<GiftCard> response) {
            final String genericErrorMessage = DalbenexContextManager.getApplicationContext()
                    .getString(R.string.dalbenex_error_processing_gift_card);
            if (!response.isSuccessful()) {
                String errorBodyString = FusedDataManager.getErrorBodyStringFromResponse(response);
                MapiServerError error = decodeMapiError(errorBodyString);
                // A PIN-required error gets its own message so the caller can ask for the PIN; all
                // other failures use the generic text.
                String errorMessage = error != null && error.getErrorCode() == MapiErrorCode.GIFT_CARD_REQUIRES_PIN.getCode()
                        ? DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_gift_card_pin_required)
                        : genericErrorMessage;
                callback.onError(errorMessage, null);
            } else {
                // Make sure we have valid response data before going any further
                GiftCard responseData = response.body();
                if (responseData == null) {
                    callback.onError(genericErrorMessage, null);
                    return;
                }

                // Now that the gift card has been applied, let's call the checkout api to get an updated order summary.
                api.getCheckout().enqueue(new CheckoutInformationResponseCallback(callback));
            }
        }
    }

    /**
     * Shared base for checkout requests. It forwards both constructors and failure handling to
     * DalbenexApiCallback.
     */
    private abstract class CheckoutApiCallback<T> extends DalbenexApiCallback<T> {

        CheckoutApiCallback() {
            super();
        }

        CheckoutApiCallback(DataManagerCallbackInterface dmci) {
            super(dmci);
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            super.onFailure(call, t);
        }
    }

    /* ******************************************
     * ******************************************
     * ******************************************
     *
     * Tracking
     */

    void doCheckoutCompleteTracking(String orderNumber) {
        // Analytics errors are caught so they never affect a completed order.
        try {
            Bundle purchaseExtrasBundle = new Bundle();

            purchaseExtrasBundle.putString("coupon", getAppliedCouponName());
            purchaseExtrasBundle.putFloat("order_total", getOrderTotal());
            purchaseExtrasBundle.putFloat("tax", getSalesTax());
            purchaseExtrasBundle.putString("order_number", orderNumber);
            purchaseExtrasBundle.putFloat("shipping_total", getShippingTotal());

            // Firebase receives the order total, while the Facebook event below is valued at the
            // subtotal.
            FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.ecommerce_purchase, purchaseExtrasBundle);

            Bundle facebookPurchaseBundle = new Bundle();
            facebookPurchaseBundle.putString("coupon", getAppliedCouponName());
            facebookPurchaseBundle.putString("order_number", orderNumber);

            FacebookAnalyticsWrapper.doFacebookAnalyticsLog(FacebookAnalyticsManagerSdkInhouseLink.FacebookAnalyticsEventKey.ecommerce_purchase,
                    getSubTotal(), facebookPurchaseBundle);

        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }
    }

    /**
     * The task reads checkoutType when it runs, not when it is scheduled.
     */
    private void doStartCheckoutFirebaseLogging(final FusedCartManager fusedCartManager,
                                                final UserFusedDataManager userFusedDataManager) {
        // Want to make it run on the background thread to (hopefully) not interfere with activity loading
        ThreadUtils.runAsync(new Runnable() {
            @Override
            public void run() {
                Bundle beginCheckoutBundle = new Bundle();
                beginCheckoutBundle.putDouble("cart_total", fusedCartManager.getCartTotal().doubleValue());
                beginCheckoutBundle.putString("checkout_type", checkoutType.getKey());
                beginCheckoutBundle.putBoolean("is_user_signed_in", userFusedDataManager.isUserSignedIn());
                FirebaseWrapper.doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.begin_checkout, beginCheckoutBundle);

                Bundle facebookBeginCheckoutBundle = new Bundle();
                facebookBeginCheckoutBundle.putString("checkout_type", checkoutType.getKey());
                FacebookAnalyticsWrapper.doFacebookAnalyticsLog(FacebookAnalyticsManagerSdkInhouseLink.FacebookAnalyticsEventKey.begin_checkout,
                        fusedCartManager.getCartTotal().doubleValue(), facebookBeginCheckoutBundle);
            }
        });
    }

    /* ******************************************
     * ******************************************
     * ******************************************
     *
     * Caching and cleanup
     */

    /**
     * Clears the checkout data from memory
     */
    public void resetCheckoutData() {
        // The shipping method, coupon, PayPal and Visa data, checkout type and address-sharing
        // flag are kept.
        latestCheckoutInformation = null;
        currentBillingAddress = null;
        currentShippingAddress = null;
        selectedCreditCard = null;
        guestEnteredCreditCard = null;
        hasSetCheckoutAddresses.set(false);
    }

    public static synchronized void finish() {
        // The next getInstance call builds a new manager with all fields back at their defaults.
        instance = null;
    }

    /**
     * Enum signifying the type of checkout being conducted
     */
    public enum CheckoutType {
        /**
         * Each key is used in analytics and matched by fromString.
         */
        GUEST_CHECKOUT("guestcheckout"),                    // Checkout as guest
        DALBENEX_ACCOUNT_CHECKOUT("dalbenexcheckout"),      // Checkout as user with email account
        PAY_PAL_CHECKOUT("paypal"),                         // Checkout with paypal
        VISA_CHECKOUT("visacheckout"),                      // Checkout with visa checkout
        MASTERPASS_CHECKOUT("masterpass"),                  // Checkout with masterpass
        UNSET("unset");                                     // Before any action has been taken

        // Key representing the checkout type
        private final String key;

        CheckoutType(String newKey) {
            key = newKey;
        }

        /**
         * Matches keys case-insensitively and returns null for unknown keys. A null argument
         * throws NullPointerException.
         */
        public static @Nullable CheckoutType fromString(String str) {
            for (CheckoutType type : values()) {
                if (str.equalsIgnoreCase(type.key)) {
                    return type;
                }
            }
            return null;
        }

        public String getKey() {
            return key;
        }
    }
}

/*
 * Shows the confirmation screen after an order is placed: it fetches the saved order, then fills
 * in the order number, email, item list, payment summary and shipping address, and sends a
 * purchase analytics event. Users who are not signed in also get a form to create an account,
 * which reuses the billing names from the fetched order. Email and password fields are checked
 * through one validate method, and the create-account request disables the button until it
 * succeeds or fails. When the screen finishes, the shared checkout manager state is cleared, and
 * back navigation goes to home.
 */
package com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities;

import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.adapters.OrderItemAdapter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Package;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.PackageItem;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SavedOrder;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.CheckoutFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.ui.views.ClearableTextInputEditText;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexButton;
import com.dalbenex.android_dalbenex_sdk3.ui.views.DalbenexStyledTextView;
import com.dalbenex.android_dalbenex_sdk3.utils.CurrencyUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.KeyboardUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ViewUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class CheckoutConfirmationActivity extends BaseDalbenexActivity {
  private static final String TAG = "Checkout confirmation";
  /**
   * Field selectors passed to validate to choose the rule and the error text.
   */
  private static final int EMAIL = 1;
  private static final int PASSWORD = 2;

  private View checkoutConfirmationContainer;
  private DalbenexStyledTextView checkoutConfirmationError;
  private DalbenexStyledTextView orderNumberText;
  private DalbenexStyledTextView emailText;
  private ClearableTextInputEditText emailEditText;
  private ClearableTextInputEditText passwordEditText;
  private DalbenexButton createAccountButton;
  private DalbenexStyledTextView paymentText;
  private DalbenexStyledTextView shippingText;
  private CurrencyUtils currencyUtils;
  private OrderItemAdapter orderItemAdapter;
  /**
   * Set from the fetched order on the UI thread and sent with createAccount, so they stay null if
   * the account is created before the order has loaded.
   */
  private String billingFirstName;
  private String billingLastName;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addActivityLayout(R.layout.dalbenex_layout_checkout_confirmation);
    getToolbar().showBackIcon();
    getToolbar().setTitle(getString(R.string.dalbenex_order_confirmation));
    getToolbar().hideAllIcons();

    checkoutConfirmationContainer = findViewById(R.id.checkout_confirmation_container);
    checkoutConfirmationError = (DalbenexStyledTextView) findViewById(R.id.checkout_confirmation_error);
    orderNumberText = (DalbenexStyledTextView) findViewById(R.id.order_number);
    emailText = (DalbenexStyledTextView) findViewById(R.id.user_email);
    final TextInputLayout emailWrapper = (TextInputLayout) findViewById(R.id.checkout_confirmation_email_wrapper);
    final TextInputLayout passwordWrapper = (TextInputLayout) findViewById(R.id.checkout_confirmation_password_wrapper);
    emailEditText = (ClearableTextInputEditText) findViewById(R.id.checkout_confirmation_email);
    passwordEditText = (ClearableTextInputEditText) findViewById(R.id.checkout_confirmation_password);
    createAccountButton = (DalbenexButton) findViewById(R.id.checkout_confirmation_create_account_button);
    View createAccountTitle = findViewById(R.id.create_account_title);
    View createAccountTitleDivider = findViewById(R.id.create_account_title_divider);
    TextView accountBenefitsText = (TextView) findViewById(R.id.account_benefits);
    View createAccountBottomDivider = findViewById(R.id.create_account_bottom_divider);
    paymentText = (DalbenexStyledTextView) findViewById(R.id.checkout_confirmation_payment);
    shippingText = (DalbenexStyledTextView) findViewById(R.id.checkout_confirmation_shipping);
    RecyclerView orderItemsRecycler = (RecyclerView)findViewById(R.id.checkout_confirmation_order_items);

    emailEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        // The email is checked on every edit, so its error text appears and disappears while
        // typing.
        final String email = s.toString();
        validate(email, EMAIL, emailWrapper);
      }
    });

    passwordEditText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // do nothing
      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // do nothing
      }

      @Override
      public void afterTextChanged(Editable editable) {
        final String password = editable.toString();

        // Typing only clears a password error; the error is set by validate when focus leaves the
        // field or on submit.
        if (StringUtils.isValidPassword(password)) {
          passwordWrapper.setErrorEnabled(false);
        }
      }
    });

    passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
          final String password = passwordEditText.getText().toString();
          validate(password, PASSWORD, passwordWrapper);
        }
      }
    });

    createAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Moving focus to the container takes it from the text fields, so the password focus
        // listener may also run its check.
        checkoutConfirmationContainer.requestFocus();
        KeyboardUtils.hideKeyboard(CheckoutConfirmationActivity.this);

        final String email = emailEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        // The password is only validated once the email passes
        boolean isValid = validate(email, EMAIL, emailWrapper)
            && validate(password, PASSWORD, passwordWrapper);

        if (isValid) {
          createAccount();
        }
      }
    });

    orderItemsRecycler.setLayoutManager(new LinearLayoutManager(this));
    orderItemAdapter = new OrderItemAdapter(new ArrayList<PackageItem>(), false);
    orderItemsRecycler.setAdapter(orderItemAdapter);
    currencyUtils = new CurrencyUtils();
    showOrHideDimmerWithProgressBar(true);

    // The account form, its titles and dividers are shown only to users who are not signed in.
    ViewUtils.showOrHideViews(!UserFusedDataManager.getInstance().isUserSignedIn(),
        emailWrapper, passwordWrapper, emailEditText, passwordEditText, createAccountButton,
        createAccountBottomDivider, createAccountTitle, createAccountTitleDivider);

    // The benefits text needs both a signed-out user and the fan cash site setting.
    boolean showAccountBenefits = !UserFusedDataManager.getInstance().isUserSignedIn()
        && SiteSettingsFusedDataManager.getInstance().fanCashEnabled();
    ViewUtils.showOrHideViews(showAccountBenefits, accountBenefitsText);
    if (showAccountBenefits) {
      accountBenefitsText.setText(HtmlUtils.fromHtml(getString(
          R.string.dalbenex_checkout_confirmation_earned_fancash)));
    }

    MiscFusedDataManager.getInstance().getCheckoutConfirmation(new DataManagerCallback<SavedOrder>() {
      @Override
      public void onBackgroundTasksComplete(final SavedOrder data) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showOrHideDimmerWithProgressBar(false);
            // The rating dialog is checked once the order loads, before the order fields are
            // filled.
            if(PersistedApplicationStateFusedDataManager.getInstance().shouldShowAppRatingDialog()){
              ViewUtils.showAppRatingDialog(CheckoutConfirmationActivity.this);
            }
            // Stored for createAccount, which runs later from the button.
            billingFirstName = data.getBillingFirstName();
            billingLastName = data.getBillingLastName();
            updateUI(data);
          }
        });
      }

      @Override
      public void onError(final String errorString, final RetryOnErrorCallback retryOnErrorCallback) {
        showErrorSnackbarAndHideProgressBarOnUIThread(errorString, retryOnErrorCallback);
      }
    });
  }

  private void updateUI(SavedOrder savedOrder) {
    // A null order or one without packages shows only the error view and skips tracking.
    if (savedOrder == null || savedOrder.getPackages() == null) {
      showOrHideErrorView(true);
    } else {
      showOrHideErrorView(false);
      orderNumberText.setText(savedOrder.getOrderId());
      // A signed-in user's username is preferred, but the fallback to the billing email also
      // covers a signed-in state whose user object is null.
      if (UserFusedDataManager.getInstance().isUserSignedIn() &&
          UserFusedDataManager.getInstance().getSignedInUser() != null) {
        emailText.setText(UserFusedDataManager.getInstance().getSignedInUser().getUsername());
      } else {
        emailText.setText(savedOrder.getBillingEmail());
      }
      // Pre-fills the account form with the billing email, which also triggers the email watcher's
      // check.
      emailEditText.setText(savedOrder.getBillingEmail());

      // Items from every package are flattened into one list for the adapter.
      List<PackageItem> packageItems = new ArrayList<>();
      for (Package p : savedOrder.getPackages()) {
        packageItems.addAll(p.getPackageItems());
      }
      orderItemAdapter.setDataset(packageItems);

      String paymentInfo = getPaymentInfo(savedOrder);
      paymentText.setText(paymentInfo);

      // The name line comes from a format string, and the full address is appended directly after
      // it.
      StringBuilder shippingAddress = new StringBuilder(getString(
          R.string.dalbenex_checkout_confirmation_shipping_address_name,
          savedOrder.getShippingFirstName(), savedOrder.getShippingLastName()));
      shippingAddress.append(savedOrder.getShippingFullAddress());
      shippingText.setText(shippingAddress.toString());

      doOrderConfirmationTracking(savedOrder);
    }
  }

  /**
   * The text depends on the checkout type held by the checkout manager, not by the order. Each
   * branch formats the order total and adds whatever card details are known.
   */
  private String getPaymentInfo(SavedOrder savedOrder) {
    CurrencyUtils currencyUtils = new CurrencyUtils();
    switch (CheckoutFusedDataManager.getInstance().getCheckoutType()) {
      case GUEST_CHECKOUT:
      case DALBENEX_ACCOUNT_CHECKOUT:
        String cardType = CheckoutFusedDataManager.getInstance().getCardTypeForDisplay();
        String last4Digits = CheckoutFusedDataManager.getInstance().getLast4DigitsOfCurrentCreditCard();
        // When no display card type is available, the card type stored on the order is used
        // instead.
        if (StringUtils.isEmpty(cardType)) {
          cardType = savedOrder.getCardType();
        }
        // Three outcomes: with card type and last four digits it shows total, type and digits;
        // with a type only it shows total and type; otherwise it shows only the total.
        if (!StringUtils.isBlank(cardType) && !StringUtils.isBlank(last4Digits)) {
          return getString(R.string.dalbenex_checkout_confirmation_payment, currencyUtils
              .formatCurrencyUsingLocaleSpecificIdentifiers(savedOrder.getTotalOrderValue()),
              cardType, last4Digits);
        } else if (!StringUtils.isBlank(cardType)) {
          return getString(R.string.dalbenex_checkout_confirmation_payment_with_card_type,
              currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(savedOrder
                  .getTotalOrderValue()), cardType);
        } else {
          return getString(R.string.dalbenex_checkout_confirmation_payment_no_card_info,
              currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(savedOrder
                  .getTotalOrderValue()));
        }
      case PAY_PAL_CHECKOUT:
        return getString(R.string.dalbenex_checkout_confirmation_payment_with_card_type,
            currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(savedOrder
                .getTotalOrderValue()), getString(R.string.dalbenex_pay_with_paypal));
      // Visa checkout always names the Visa provider and adds the last four digits only when they
      // are not blank.
      case VISA_CHECKOUT:
        String cardProvider = getString(R.string.dalbenex_pay_with_visa);
        String visaCheckoutLatest4Digits = CheckoutFusedDataManager.getInstance()
            .getVisaCheckoutLatest4Digits();
        if (StringUtils.isBlank(visaCheckoutLatest4Digits)) {
          return getString(R.string.dalbenex_checkout_confirmation_payment_with_card_type,
              currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(savedOrder
                  .getTotalOrderValue()), cardProvider);
        } else {
          return getString(R.string.dalbenex_checkout_confirmation_payment,
              currencyUtils.formatCurrencyUsingLocaleSpecificIdentifiers(savedOrder
                  .getTotalOrderValue()), cardProvider, visaCheckoutLatest4Digits);
        }
      // Any other checkout type leaves the payment line empty.
      default:
        return "";
    }
  }

  /**
   * The error view and the main container are always shown in opposite states.
   */
  private void showOrHideErrorView(boolean showError) {
    ViewUtils.showOrHideViews(showError, checkoutConfirmationError);
    ViewUtils.showOrHideViews(!showError, checkoutConfirmationContainer);
  }

  private void createAccount() {
    // Disabling here prevents a second tap from sending a duplicate request while this one is
    // pending.
    enableOrDisableCreateAccountButton(true);
    final String email = emailEditText.getText().toString();
    final String password = passwordEditText.getText().toString();
    UserFusedDataManager.getInstance().createAccount(billingFirstName, billingLastName, email,
        password, false, false, new DataManagerCallback<User>() {
      @Override
      public void onBackgroundTasksComplete(User data) {
        ThreadUtils.runOnUiThread(CheckoutConfirmationActivity.this, new Runnable() {
          @Override
          public void run() {
            // The button is re-enabled before finish, then the account screen is launched in its
            // place.
            enableOrDisableCreateAccountButton(false);
            finish();
            Navigator.launchAccount(CheckoutConfirmationActivity.this);
          }
        });
        // Tracking is sent from the callback's thread, not the UI thread, and runs even if the
        // screen has already closed.
        doCreateAccountTracking();
      }

      @Override
      public void onError(final String errorString, final RetryOnErrorCallback retryOnErrorCallback) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            enableOrDisableCreateAccountButton(false);
            showErrorSnackbar(errorString);
          }
        });
      }
    });
  }

  /**
   * A true argument disables the button and shows the creating label; false restores the normal
   * label.
   */
  private void enableOrDisableCreateAccountButton(boolean disable) {
    if (disable) {
      createAccountButton.setEnabled(false);
      createAccountButton.setText(getString(R.string.dalbenex_creating_account));
    } else {
      createAccountButton.setEnabled(true);
      createAccountButton.setText(getString(R.string.dalbenex_create_account));
    }
  }

  /**
   * Returns whether the value passes, and sets or clears the error on the wrapper to match. An
   * unknown field value fails with an empty error message.
   */
  private boolean validate(String data, int field, TextInputLayout inputLayout) {
    boolean passesValidation = false;
    String errorMessage = "";
    switch (field) {
      case EMAIL:
        passesValidation = StringUtils.isValidEmail(data);
        errorMessage = getString(R.string.dalbenex_invalid_email);
        break;
      case PASSWORD:
        passesValidation = StringUtils.isValidPassword(data);
        errorMessage = getString(R.string.dalbenex_invalid_password);
    }

    if (passesValidation) {
      inputLayout.setErrorEnabled(false);
    } else {
      inputLayout.setErrorEnabled(true);
      inputLayout.setError(errorMessage);
    }

    return passesValidation;
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The shared checkout state is cleared only when the activity is really closing, not on a
    // plain pause.
    if (isFinishing()) {
      CheckoutFusedDataManager.finish();
    }
  }

  @Override
  public void onBackPressed() {
    // Back always goes to the home screen instead of returning to the checkout steps.
    finish();
    Navigator.launchHome(this);
  }

  @VisibleForTesting
  void doCreateAccountTracking() {
    // Any exception is logged and swallowed so analytics can never break account creation.
    try {
      OmnitureEvent event = new OmnitureEvent(this);
      final String loginTypeTrackingConstant = "Login Type Tracking";
      event.setPageName(loginTypeTrackingConstant);
      event.setPev2(loginTypeTrackingConstant);
      event.setPe("lnk_o");
      event.setSignInType("Direct");
      event.setAccountType("New");
      event.setAction(loginTypeTrackingConstant);
      event.setClickInteraction(loginTypeTrackingConstant);

      TrackingManager.track(event);
    } catch (Exception e) {
      FanLog.e(TAG, "Exception during tracking", e);
    }
  }

  private void doOrderConfirmationTracking(SavedOrder savedOrder) {
    try {
      OmnitureEvent event = new OmnitureEvent(this);
      CheckoutFusedDataManager checkoutFusedDataManager = CheckoutFusedDataManager.getInstance();

      // These event names match the event11 to event14 totals appended to the product string.
      event.setEvents(TrackingManager.getTrackingCommaSeparatedList(
          Arrays.asList("purchase", "event11", "event12", "event13", "event14")));
      event.setPageName(TrackingManager.createPageNameBreadCrumb("checkout", "purchase complete"));
      event.setPageType("checkoutconfirmation");
      event.setSessionID(DefaultRestHeadersFusedDataManager.getInstance().getPreviousSession());
      event.setPurchaseID(savedOrder.getOrderId());
      // A null shipping address throws here and is caught below, so no event is sent in that case.
      event.setShippingCountry(savedOrder.getShippingOrderAddress().getCountryName());
      event.setShippingMethod(
          checkoutFusedDataManager.getSelectedShippingMethod() == null
              ? null : checkoutFusedDataManager.getSelectedShippingMethod().getShippingDescription());
      event.setState(savedOrder.getShippingOrderAddress().getStateName());
      event.setZIP(savedOrder.getShippingOrderAddress().getZip());
      event.setPromotionalCode(checkoutFusedDataManager.getAppliedCouponName());
      event.setProducts(getTrackingProductInformation(savedOrder));
      event.setPaymentMethod(checkoutFusedDataManager.getPaymentMethodForTracking());

      TrackingManager.track(event);
    } catch (Exception e) {
      FanLog.v(TAG, "Error preparing analytics", e);
    }
  }

  /**
   * Builds a comma-separated product list followed by an order entry that carries the totals. It
   * returns null when the order has no packages, and an empty string when the first package has no
   * items.
   */
  private String getTrackingProductInformation(SavedOrder savedOrder) {
    if (savedOrder == null || savedOrder.getPackages() == null || savedOrder.getPackages().size() < 1) {
      return null;
    }
    StringBuilder products = new StringBuilder();
    // Only the items of the first package are included.
    List<PackageItem> packageItemList = savedOrder.getPackages().get(0).getPackageItems();
    for (Iterator<PackageItem> iterator = packageItemList.iterator(); iterator.hasNext();) {
      PackageItem packageItem = iterator.next();
      // Dollar signs are stripped from the price, for example "$19.99" becomes "19.99".
      String formattedPrice = packageItem.getExtendedPrice().replaceAll("\\$", "");
      products.append(TrackingManager.getProductSpecificInformation(packageItem.getProductId(),
          packageItem.getProductQuantity(), packageItem.getItemId(), formattedPrice));
      // The comma goes only between items, so there is no trailing comma before the order entry.
      if (iterator.hasNext()) {
        products.append(",");
      }
    }
    // The order totals are appended only when at least one product was written.
    if (products.length() > 0) {
      // Locale.ROOT keeps a dot as the decimal separator whatever the device locale, and "##.##"
      // drops trailing zeros. For example, 12.50 becomes "12.5" and 3.456 becomes "3.46".
      DecimalFormat formatter = new DecimalFormat("##.##", new DecimalFormatSymbols(Locale.ROOT));
      // event11 is the coupon amount plus the fan cash paid, so a coupon of 5 and fan cash of 2.5
      // give "event11=7.5".
      products.append(String.format(",;order;;;%s|%s|%s|%s",
          String.format("%s=%s", "event11", formatter.format(savedOrder.getCouponAmount()
              .add(savedOrder.getOrderTotalPaidByFanCash()))),
          String.format("%s=%s", "event12", formatter.format(savedOrder.getOrderShippingTotal())),
          String.format("%s=%s", "event13", formatter.format(savedOrder.getOrderTotalPaidByFanCash())),
          String.format("%s=%s", "event14", formatter.format(savedOrder.getOrderTaxTotal()))));
    }
    return products.toString();
  }
}

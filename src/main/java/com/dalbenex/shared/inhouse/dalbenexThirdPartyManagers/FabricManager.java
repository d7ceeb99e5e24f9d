/*
 * Implements the SDK's Fabric link. registerFabric starts Crashlytics once per process, and each
 * event method copies the fields of one SDK tracking event into an Answers event and logs it.
 * Add-to-cart, start-checkout, purchase and login use Answers' built-in event types. Every other
 * event becomes a CustomEvent whose name and attribute keys are the fixed strings in the code, so
 * renaming any of them changes what Answers records. Each Answers call sits in a try block with an
 * empty catch, so an exception there loses only that one event and never reaches the caller. A
 * static QA flag makes registration also emit a test app error.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import android.support.v7.app.AppCompatActivity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.dalbenex.android_dalbenex_sdk3.tracking.AddToCartAnswersEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.Fabric401RetryEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricAppErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCartErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCheckoutErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCheckoutOrderReviewEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCheckoutPaymentEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricCheckoutShippingEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricInitializationErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricMapiErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricSignInEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.tracking.PurchaseAnswersEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.StartCheckoutAnswersEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.ValidatingStyleSettingErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;

import io.fabric.sdk.android.Fabric;

import java.util.Currency;

/**
 * Not an activity; forwards the SDK's Fabric tracking events to Crashlytics and Answers.
 */
public class FabricManager implements FabricManagerSdkInhouseLink
{
    private static final String TAG = "FabricManager";
    private static final String FABRIC_ERROR = "Fabric error";

    /**
     * This flag is static, so one value is shared by every FabricManager. It must be set before
     * registerFabric runs for the test error to be sent.
     */
    private static boolean isTriggerFabricAppErrorForQaSet;

    @Override
    public void registerFabric(AppCompatActivity context)
    {
        // The early return keeps a later call, from another activity for example, from
        // initialising Fabric a second time.
        if (Fabric.isInitialized()) {
            return;
        }
        // The Crashlytics core is built disabled on debuggable builds, which turns crash reporting
        // off there while the kit is still passed to Fabric.with.
        CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder()
                .disabled(ConfigUtils.isDebuggableBuild())
                .build();
        Fabric.with( context, new Crashlytics.Builder().core(crashlyticsKit).build() );

        // This check comes after Fabric.with, so the QA test error is logged through FabricWrapper
        // with Fabric already started.
        if (isTriggerFabricAppErrorForQaSet()) {
            FabricAppErrorEvent traceTestEvent = new FabricAppErrorEvent("QA Test: ");
            FabricWrapper.logAppError(traceTestEvent);
        }
    }

    @Override
    public void addToCartAnswersEvent(AddToCartAnswersEvent addToCartEvent)
    {
        try {
            // Currency.getInstance accepts only an ISO 4217 code, so getCurrency().toString() must
            // give one such as USD. Any other text throws IllegalArgumentException, and the catch
            // below drops the event.
            Answers.getInstance().logAddToCart(new AddToCartEvent()
                    .putItemPrice(addToCartEvent.getItemPrice())
                    .putCurrency(Currency.getInstance(addToCartEvent.getCurrency().toString()))
                    .putItemName(addToCartEvent.getItemName())
                    .putItemType(addToCartEvent.getItemType())
                    .putItemId(addToCartEvent.getItemId()));
        } catch (Exception e) {
        }

    }

    @Override
    public void startCheckoutAnswersEvent(StartCheckoutAnswersEvent startCheckoutAnswersEvent)
    {
        try {
            // The cart's total value and item count are recorded, and the currency follows the
            // same ISO code rule as add-to-cart.
            Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                .putTotalPrice(startCheckoutAnswersEvent.getCartTotalValue())
                .putCurrency(Currency.getInstance(startCheckoutAnswersEvent.getCurrency().toString()))
                .putItemCount(startCheckoutAnswersEvent.getItemsInCart()));
        } catch (Exception e) {
        }

    }

    @Override
    public void purchaseAnswersEvent(PurchaseAnswersEvent purchaseAnswersEvent)
    {
        try {
            // The order total is recorded in the purchase event's item price field, and the
            // success flag comes from getPurchaseSuccess.
            Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemPrice(purchaseAnswersEvent.getOrderTotalPrice())
                .putCurrency(Currency.getInstance(purchaseAnswersEvent.getCurrency().toString()))
                .putItemName(purchaseAnswersEvent.getItemName())
                .putItemType(purchaseAnswersEvent.getItemType())
                .putItemId(purchaseAnswersEvent.getItemId())
                .putSuccess(purchaseAnswersEvent.getPurchaseSuccess()));
        } catch (Exception e) {
        }

    }

    @Override
    public void mapiErrorEvent(FabricMapiErrorEvent fabricMapiErrorEvent)
    {
        try {
            // The call type is stored under the Page Name key, so MAPI errors are grouped by call
            // in Answers.
            Answers.getInstance().logCustom(new CustomEvent("MAPI Error")
                    .putCustomAttribute("Page Name", fabricMapiErrorEvent.getCallType())
                    .putCustomAttribute("Error code", fabricMapiErrorEvent.getErrorCode())
                    .putCustomAttribute("Message", fabricMapiErrorEvent.getErrorString()));
        } catch (Exception e) {
        }

    }

    @Override
    public void appErrorEvent(FabricAppErrorEvent fabricAppErrorEvent)
    {
        try {
            Answers.getInstance().logCustom(new CustomEvent("App Error")
                    .putCustomAttribute("Error", fabricAppErrorEvent.getErrorString()));
        } catch (Exception e) {
        }

    }

    @Override
    public void retryEvent401(Fabric401RetryEvent fabric401RetryEvent)
    {
        try {
            Answers.getInstance().logCustom(new CustomEvent("401 Retry")
                    .putCustomAttribute("Retry Type", fabric401RetryEvent.getType()));
        } catch (Exception e){
        }
    }

    @Override
    public void validatingStyleSettingErrorEvent(ValidatingStyleSettingErrorEvent validatingStyleSettingErrorEvent)
    {
        try {
            // The style setting's name and value are recorded with the message, so the failing
            // setting can be identified from the event alone.
            Answers.getInstance().logCustom(new CustomEvent("Validating Style Setting Error")
                    .putCustomAttribute("Error", validatingStyleSettingErrorEvent.getErrorMessage())
                    .putCustomAttribute("Style Setting Name", validatingStyleSettingErrorEvent.getStyleSettingName())
                    .putCustomAttribute("Style Setting Value", validatingStyleSettingErrorEvent.getStyleSettingValue()));
        } catch(Exception e){
        }
    }

    @Override
    public void initializationErrorEvent(FabricInitializationErrorEvent fabricInitializationErrorEvent)
    {
        try {
            Answers.getInstance().logCustom(new CustomEvent("Initialization Error")
                    .putCustomAttribute("Message", fabricInitializationErrorEvent.getMessage())
                    .putCustomAttribute("Failed task", fabricInitializationErrorEvent.getTaskName()));
        } catch (Exception e) {
        }
    }

    @Override
    public void cartErrorEvent(FabricCartErrorEvent cartErrorEvent)
    {
        try {
            CustomEvent FabricCartErrorEvent = new CustomEvent("Cart Error")
                    .putCustomAttribute("Error code", cartErrorEvent.getErrorCode())
                    .putCustomAttribute("Message", cartErrorEvent.getErrorMessage())
                    .putCustomAttribute("Item", cartErrorEvent.getItem())
                    .putCustomAttribute("Quantity", cartErrorEvent.getQuantity());
            Answers.getInstance().logCustom( FabricCartErrorEvent );
        } catch (Exception e) {
        }
    }

    @Override
    public void checkoutErrorEvent(FabricCheckoutErrorEvent checkoutErrorEvent)
    {
        try {
            CustomEvent fabricCheckoutErrorEvent = new CustomEvent("Checkout Error")
                    .putCustomAttribute("Error code", checkoutErrorEvent.getErrorCode())
                    .putCustomAttribute("Message", checkoutErrorEvent.getErrorMessage())
                    .putCustomAttribute("Error type", checkoutErrorEvent.getErrorType());
            Answers.getInstance().logCustom( fabricCheckoutErrorEvent );
        } catch (Exception e) {
        }
    }

    @Override
    public void signInAnswersEvent(FabricSignInEvent fabricSignInEvent)
    {
        try {
            // Sign-in method and outcome are sent as Answers' built-in login event rather than as
            // a custom event.
            Answers.getInstance().logLogin(new LoginEvent()
                    .putMethod(fabricSignInEvent.getSignInMethod())
                    .putSuccess(fabricSignInEvent.wasSuccessful()));
        } catch (Exception e) {
        }

    }

    @Override
    public void enterCheckoutPaymentEvent(FabricCheckoutPaymentEvent fabricCheckoutPaymentEvent)
    {
        try {
            // Nothing from the event parameter is recorded; only the fact that the payment step
            // was entered.
            CustomEvent fabricCheckoutPaymentEnter = new CustomEvent( "Enter Checkout Payment" );
            Answers.getInstance().logCustom( fabricCheckoutPaymentEnter );
        } catch (Exception e) {
        }

    }

    @Override
    public void enterCheckoutShippingEvent(FabricCheckoutShippingEvent fabricCheckoutShippingEvent)
    {
        try {
            // As with payment, the shipping event carries no attributes, only its name.
            CustomEvent fabricCheckoutShippingEnter = new CustomEvent( "Enter Checkout Shipping" );
            Answers.getInstance().logCustom( fabricCheckoutShippingEnter );
        } catch (Exception e) {
        }
    }

    @Override
    public void enterCheckoutOrderReviewEvent(FabricCheckoutOrderReviewEvent fabricCheckoutOrderReviewEvent)
    {
        try {
            // The checkout type is the only attribute, so review entries can be told apart by
            // type.
            CustomEvent fabricCheckoutOrderReviewEnter = new CustomEvent( "Enter Checkout Order Review" )
                    .putCustomAttribute( "Checkout type", fabricCheckoutOrderReviewEvent.getCheckoutType() );
            Answers.getInstance().logCustom( fabricCheckoutOrderReviewEnter );
        } catch (Exception e) {
        }
    }

    @Override
    public void logException(Throwable throwable) {
        // The throwable goes straight to Crashlytics as a non-fatal report, outside the try block
        // that the Answers calls use.
        Crashlytics.logException(throwable);
    }

    public static boolean isTriggerFabricAppErrorForQaSet() {
        return isTriggerFabricAppErrorForQaSet;
    }

    /**
     * The setter changes the shared static flag, so only registerFabric calls made afterwards are
     * affected.
     */
    public static void setIsTriggerFabricAppErrorForQaSet(boolean isTriggerFabricAppErrorForQaSet) {
        FabricManager.isTriggerFabricAppErrorForQaSet = isTriggerFabricAppErrorForQaSet;
    }
}

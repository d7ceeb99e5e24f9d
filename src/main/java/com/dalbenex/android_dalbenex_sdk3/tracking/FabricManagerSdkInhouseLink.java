/*
 * Contract for receiving SDK tracking events, registered through FabricWrapper.registerHostApp.
 * FabricWrapper keeps the one registered instance and forwards each of its calls to the matching
 * method here, skipping them while none is registered. Each method takes one event object, except
 * registerFabric, which takes an activity, and logException, which takes a Throwable.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import android.support.v7.app.AppCompatActivity;

public interface FabricManagerSdkInhouseLink {

    void registerFabric(AppCompatActivity appCompatActivity);
    void addToCartAnswersEvent(AddToCartAnswersEvent addToCartAnswersEvent);
    void startCheckoutAnswersEvent(StartCheckoutAnswersEvent startCheckoutAnswersEvent);
    void purchaseAnswersEvent(PurchaseAnswersEvent purchaseAnswersEvent);

    void signInAnswersEvent(FabricSignInEvent fabricSignInEvent);

    void validatingStyleSettingErrorEvent(ValidatingStyleSettingErrorEvent validatingStyleSettingErrorEvent);
    void appErrorEvent(FabricAppErrorEvent fabricAppErrorEvent);
    void checkoutErrorEvent(FabricCheckoutErrorEvent fabricCheckoutErrorEvent);
    void cartErrorEvent(FabricCartErrorEvent fabricCartErrorEvent);
    void mapiErrorEvent(FabricMapiErrorEvent fabricMapiErrorEvent);
    void initializationErrorEvent(FabricInitializationErrorEvent fabricInitializationErrorEvent);
    void logException(Throwable e);
    /**
     * Receives Fabric401RetryEvent objects whose type is one RetryType name; called from
     * FabricWrapper.log401RetryEvent.
     */
    void retryEvent401(Fabric401RetryEvent fabricRetryFailureEvent);
    void enterCheckoutPaymentEvent(FabricCheckoutPaymentEvent fabricCheckoutPaymentEvent);
    void enterCheckoutShippingEvent(FabricCheckoutShippingEvent fabricCheckoutShippingEvent);
    void enterCheckoutOrderReviewEvent(FabricCheckoutOrderReviewEvent fabricCheckoutOrderReviewEvent);
}

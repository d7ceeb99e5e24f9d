/*
 * Static entry point through which SDK code reports tracking events to whatever
 * FabricManagerSdkInhouseLink has been registered. registerHostApp stores one link in a static
 * field. Every other method checks that field, forwards its argument unchanged to the matching
 * interface method when the field is set, and otherwise returns silently. Calls made before
 * registration are dropped, not queued, so registration has to come first for events to arrive.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

public class FabricWrapper {
    private static final String TAG = "FabricWrapper";

    /**
     * Single shared link; it is null until registerHostApp is called.
     */
    private static FabricManagerSdkInhouseLink fabricManagerSdkInhouseLink;

    /**
     * Replaces any earlier link, so the last registration wins; passing null turns every forwarder
     * back into a no-op.
     */
    public static void registerHostApp(FabricManagerSdkInhouseLink hostAppFabricImpl) {
        FabricWrapper.fabricManagerSdkInhouseLink = hostAppFabricImpl;
    }

    public static void registerFabric(@NonNull AppCompatActivity appCompatActivity) {
        // Guard repeated in every forwarder: with no link registered the call returns without
        // error, so the SDK runs with tracking absent.
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.registerFabric(appCompatActivity);
    }

    public static void addToCartAnswersEvent(AddToCartAnswersEvent addToCartEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        // Only the link is null-checked; a null event is forwarded as is, and what happens then
        // depends on the registered implementation.
        fabricManagerSdkInhouseLink.addToCartAnswersEvent(addToCartEvent);
    }

    public static void startCheckoutAnswersEvent(StartCheckoutAnswersEvent startCheckoutAnswersEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.startCheckoutAnswersEvent(startCheckoutAnswersEvent);
    }

    public static void purchaseAnswersEvent(PurchaseAnswersEvent purchaseAnswersEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.purchaseAnswersEvent(purchaseAnswersEvent);
    }

    /**
     * Wrapper names use a log prefix while interface names end in Event; for example, logMapiError
     * calls mapiErrorEvent.
     */
    public static void logMapiError(FabricMapiErrorEvent fabricGraphQLConfigEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.mapiErrorEvent(fabricGraphQLConfigEvent);
    }

    public static void logAppError(FabricAppErrorEvent fabricAppErrorEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.appErrorEvent(fabricAppErrorEvent);
    }

    /**
     * Forwards the throwable unchanged; nothing is logged locally, so exceptions reported before
     * registration are lost.
     */
    public static void logException(Throwable e) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.logException(e);
    }

    /**
     * Calls retryEvent401; new Fabric401RetryEvent(RetryType.SSO_Attempt) arrives there with type
     * "SSO_Attempt".
     */
    public static void log401RetryEvent(Fabric401RetryEvent fabric401SsoRetryAttemptEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.retryEvent401(fabric401SsoRetryAttemptEvent);
    }

    public static void logValidatingStyleSettingError(ValidatingStyleSettingErrorEvent validatingStyleSettingErrorEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.validatingStyleSettingErrorEvent(validatingStyleSettingErrorEvent);
    }

    public static void logInitializationError(FabricInitializationErrorEvent fabricInitializationErrorEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.initializationErrorEvent(fabricInitializationErrorEvent);
    }

    public static void logCartError(FabricCartErrorEvent fabricCartMessageEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.cartErrorEvent(fabricCartMessageEvent);
    }

    public static void logCheckoutError(FabricCheckoutErrorEvent fabricCheckoutErrorEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.checkoutErrorEvent(fabricCheckoutErrorEvent);
    }

    public static void logSignIn(FabricSignInEvent fabricSignInEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.signInAnswersEvent(fabricSignInEvent);
    }

    /**
     * The three checkout step forwarders map, in order, to enterCheckoutPaymentEvent,
     * enterCheckoutShippingEvent and enterCheckoutOrderReviewEvent.
     */
    public static void logEnterCheckoutPayment(FabricCheckoutPaymentEvent fabricCheckoutPaymentEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.enterCheckoutPaymentEvent(fabricCheckoutPaymentEvent);
    }

    public static void logEnterCheckoutShipping(FabricCheckoutShippingEvent fabricCheckoutShippingEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.enterCheckoutShippingEvent(fabricCheckoutShippingEvent);
    }

    public static void logEnterCheckoutOrderReview(FabricCheckoutOrderReviewEvent fabricCheckoutOrderReviewEvent) {
        if (fabricManagerSdkInhouseLink == null) {
            return;
        }
        fabricManagerSdkInhouseLink.enterCheckoutOrderReviewEvent(fabricCheckoutOrderReviewEvent);
    }
}

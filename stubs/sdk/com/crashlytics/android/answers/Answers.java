/*
 * Stand-in for Answers (com.crashlytics.sdk.android:answers, not served), which starts with the
 * Crashlytics kit. Events are written to the log only; nothing is sent.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Fabric;

public class Answers {

    private static final String TAG = "Answers";

    private static final Answers instance = new Answers();

    private Answers() {
    }

    /**
     * @throws IllegalStateException before Fabric is started
     */
    public static Answers getInstance() {
        if (!Fabric.isInitialized()) {
            throw new IllegalStateException("Must Initialize Fabric before using singleton()");
        }
        return instance;
    }

    public void logAddToCart(AddToCartEvent event) {
        log(event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        log(event);
    }

    public void logPurchase(PurchaseEvent event) {
        log(event);
    }

    public void logLogin(LoginEvent event) {
        log(event);
    }

    public void logCustom(CustomEvent event) {
        log(event);
    }

    private void log(AnswersEvent event) {
        Log.d(TAG, "Logged event " + event);
    }
}

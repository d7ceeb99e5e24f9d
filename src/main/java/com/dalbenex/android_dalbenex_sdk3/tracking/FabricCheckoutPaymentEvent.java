/*
 * Field-less marker for entering checkout payment, sent through
 * FabricWrapper.logEnterCheckoutPayment.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

public class FabricCheckoutPaymentEvent extends BaseDalbenexEvent {
    public FabricCheckoutPaymentEvent() {
    }
}

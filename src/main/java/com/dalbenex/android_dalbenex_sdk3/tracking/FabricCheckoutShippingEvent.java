/*
 * Field-less marker for entering checkout shipping, sent through
 * FabricWrapper.logEnterCheckoutShipping.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

public class FabricCheckoutShippingEvent extends BaseDalbenexEvent {
    public FabricCheckoutShippingEvent() {
    }
}

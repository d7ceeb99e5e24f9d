/*
 * Wraps the single "PayPalURL" value of a JSON response; Gson fills payPalUrl from that key, and
 * it stays null when the key is absent.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiPayPalUrl extends BaseNetworkingModel {
    @SerializedName(Fields.PAYPAL_URL)
    protected String payPalUrl;

    public String getPayPalUrl() {
        return payPalUrl;
    }

    public void setPayPalUrl(String payPalUrl) {
        this.payPalUrl = payPalUrl;
    }

    protected static class Fields {
        public static final String PAYPAL_URL = "PayPalURL";
    }
}

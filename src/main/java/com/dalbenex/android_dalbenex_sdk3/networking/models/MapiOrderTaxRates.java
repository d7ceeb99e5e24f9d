/*
 * Holds one tax rate line of an order, a message and an amount, read by Gson from the keys in
 * Fields. The accessors only read or write the two fields.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * Represents tax rates related to an order
 */
public class MapiOrderTaxRates extends BaseNetworkingModel {

    @SuppressWarnings("unused")
    @SerializedName(MapiOrderTaxRates.Fields.TAX_RATE_MESSAGE)
    protected String taxRateMessage;

    /**
     * A primitive float, so an absent key leaves 0.0 rather than null, unlike the BigDecimal
     * amounts in MapiOrder.
     */
    @SuppressWarnings("unused")
    @SerializedName(MapiOrderTaxRates.Fields.TAX_RATE_DOLLAR_AMOUNT)
    protected float taxRateDollarAmount;

    @SuppressWarnings("unused")
    public String getTaxRateMessage() {
        return taxRateMessage;
    }

    @SuppressWarnings("unused")
    public void setTaxRateMessage(String taxRateMessage) {
        this.taxRateMessage = taxRateMessage;
    }

    @SuppressWarnings("unused")
    public float getTaxRateDollarAmount() {
        return taxRateDollarAmount;
    }

    @SuppressWarnings("unused")
    public void setTaxRateDollarAmount(float taxRateDollarAmount) {
        this.taxRateDollarAmount = taxRateDollarAmount;
    }

    protected static class Fields {
        public static final String TAX_RATE_DOLLAR_AMOUNT = "TaxRateDollarAmount";
        public static final String TAX_RATE_MESSAGE = "TaxRateMessage";
    }
}

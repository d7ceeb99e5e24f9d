/*
 * Gson model for the outcome of completing a checkout: whether it was processed, the order number
 * and related messages. Each field is filled from the JSON key named in Fields.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class CheckoutCompleteResponse extends BaseNetworkingModel {

    /**
     * A primitive boolean, so a response without SuccessfullyProcessed reads as not processed.
     */
    @SerializedName(Fields.SUCCESSFULLY_PROCESSED)
    protected boolean successfullyProcessed;

    @SerializedName(Fields.TAX_MESSAGE)
    protected String taxMessage;

    @SerializedName(Fields.ORDER_NUMBER)
    protected String orderNumber;

    @SerializedName(Fields.SHIPPING_DESCRIPTION)
    protected String shippingDescription;

    /**
     * Kept as a plain string; nothing here parses it.
     */
    @SerializedName(Fields.SAVED_CREDIT_CARD_RESPONSE)
    protected String savedCreditCardResponse;


    /**
     * The JSON keys Gson matches exactly; changing a value changes which key fills the field.
     */
    protected static class Fields {
        static final String SUCCESSFULLY_PROCESSED = "SuccessfullyProcessed";
        static final String TAX_MESSAGE = "TaxMessage";
        static final String ORDER_NUMBER = "OrderNumber";
        static final String SHIPPING_DESCRIPTION = "ShippingDescription";
        static final String SAVED_CREDIT_CARD_RESPONSE = "SavedCreditCardResponse";
    }


    public boolean isSuccessfullyProcessed() {
        return successfullyProcessed;
    }

    public void setSuccessfullyProcessed(boolean successfullyProcessed) {
        this.successfullyProcessed = successfullyProcessed;
    }

    public String getTaxMessage() {
        return taxMessage;
    }

    public void setTaxMessage(String taxMessage) {
        this.taxMessage = taxMessage;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getShippingDescription() {
        return shippingDescription;
    }

    public void setShippingDescription(String shippingDescription) {
        this.shippingDescription = shippingDescription;
    }

    public String getSavedCreditCardResponse() {
        return savedCreditCardResponse;
    }

    public void setSavedCreditCardResponse(String savedCreditCardResponse) {
        this.savedCreditCardResponse = savedCreditCardResponse;
    }
}

/*
 * Checkout details model. It extends MapiCommonCheckoutInformation with billing and shipping
 * addresses, a tax message, the selected shipping methods and per-order tax rates, each bound by
 * Gson through a constant in the nested Fields class.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class MapiCheckoutInformation extends MapiCommonCheckoutInformation {

    @SerializedName(Fields.BILLING_ADDRESS) protected MapiAddress billingAddress;
    @SerializedName(Fields.SHIPPING_ADDRESS) protected MapiAddress shippingAddress;
    @SerializedName(Fields.TAX_MESSAGE)                protected String taxMessage;

    /**
     * Holds one Integer per string key, as Gson built it from the JSON object; null if the key was
     * absent.
     */
    @SerializedName(Fields.SELECTED_SHIPPING_METHODS)  protected Map<String, Integer>  selectedShippingMethods;
    @SerializedName(Fields.ORDER_TAX_RATES)            protected List<MapiOrderTaxRates> orderTaxRates;


    public MapiAddress getBillingAddress() {
        return this.billingAddress;
    }

    public void setBillingAddress(final MapiAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    public List<MapiOrderTaxRates> getOrderTaxRates() {
        return this.orderTaxRates;
    }

    public void setOrderTaxRates(final List<MapiOrderTaxRates> orderTaxRates) {
        this.orderTaxRates = orderTaxRates;
    }

    /**
     * Hands out the live map, so edits by the caller change this object.
     */
    public Map<String, Integer> getSelectedShippingMethods() {
        return this.selectedShippingMethods;
    }

    public void setSelectedShippingMethods(final Map<String, Integer> selectedShippingMethods) {
        this.selectedShippingMethods = selectedShippingMethods;
    }

    public MapiAddress getShippingAddress() {
        return this.shippingAddress;
    }

    public void setShippingAddress(final MapiAddress shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getTaxMessage() {
        return this.taxMessage;
    }

    public void setTaxMessage(final String taxMessage) {
        this.taxMessage = taxMessage;
    }



    /**
     * Declared here because the parent's Fields is private; static final String initializers make
     * these compile-time constants, which annotation values require.
     */
    protected static class Fields {
        static final String TAX_MESSAGE = "TaxMessage";


        static final String SHIPPING_ADDRESS = "ShippingAddress";
        static final String BILLING_ADDRESS = "BillingAddress";
        static final String SELECTED_SHIPPING_METHODS = "SelectedShippingMethods";
        static final String ORDER_TAX_RATES = "OrderTaxRates";
    }
}

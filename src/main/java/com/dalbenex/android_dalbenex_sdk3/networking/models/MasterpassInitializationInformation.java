/*
 * Holds the values Gson reads from or writes to a JSON object whose keys are the strings in the
 * nested Keys class, with one annotated field per key. Each field has a plain getter and setter
 * with no checks, so values stay exactly as they were deserialized or set. Unlike the other models
 * here it is not Parcelable, so it moves between components only as a Java object or as JSON.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MasterpassInitializationInformation extends BaseNetworkingModel {

    @SerializedName(Keys.REQUEST_TOKEN)
    String requestToken;

    @SerializedName(Keys.CALLBACK_URL)
    String callbackUrl;

    @SerializedName(Keys.MERCHANT_CHECKOUT_ID)
    String merchantCheckoutId;

    @SerializedName(Keys.ALLOWED_CARD_TYPES)
    List<String> allowedCardTypes;

    @SerializedName(Keys.VERSION)
    String version;

    /**
     * Boxed Boolean, like loyaltyEnabled, so a key missing from the JSON leaves null rather than
     * false, and callers must handle three states. The JSON name is
     * "suppressShippingAddressEnable", exactly as written in Keys, not the field name.
     */
    @SerializedName(Keys.SUPPRESS_SHIPPING_ADDRESS_ENABLED)
    Boolean shouldSupressShippingAddress;

    @SerializedName(Keys.LOYALTY_ENABLED)
    Boolean loyaltyEnabled;

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getMerchantCheckoutId() {
        return merchantCheckoutId;
    }

    public void setMerchantCheckoutId(String merchantCheckoutId) {
        this.merchantCheckoutId = merchantCheckoutId;
    }

    public List<String> getAllowedCardTypes() {
        return allowedCardTypes;
    }

    public void setAllowedCardTypes(List<String> allowedCardTypes) {
        this.allowedCardTypes = allowedCardTypes;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Boolean getShouldSupressShippingAddress() {
        return shouldSupressShippingAddress;
    }

    public void setShouldSupressShippingAddress(Boolean shouldSupressShippingAddress) {
        this.shouldSupressShippingAddress = shouldSupressShippingAddress;
    }

    public Boolean getLoyaltyEnabled() {
        return loyaltyEnabled;
    }

    public void setLoyaltyEnabled(Boolean loyaltyEnabled) {
        this.loyaltyEnabled = loyaltyEnabled;
    }


    /**
     * Annotation arguments must be compile-time constants, which these static final strings are;
     * changing one changes the JSON key Gson matches for its field.
     */
    private static final class Keys {

        static final String REQUEST_TOKEN = "requestToken";
        static final String CALLBACK_URL = "callbackUrl";
        static final String MERCHANT_CHECKOUT_ID = "merchantCheckoutId";
        static final String ALLOWED_CARD_TYPES = "allowedCardTypes";
        static final String VERSION = "version";
        static final String SUPPRESS_SHIPPING_ADDRESS_ENABLED = "suppressShippingAddressEnable";
        static final String LOYALTY_ENABLED = "loyaltyEnabled";

    }
}

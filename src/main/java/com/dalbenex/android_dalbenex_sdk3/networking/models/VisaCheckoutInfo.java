/*
 * Holds the payment result read from JSON by Gson: a call id, an encryption key, encrypted payment
 * data and a partial shipping address. The address is its own nested type with a postal code and a
 * country code. Both classes take their key names from the one private Fields class.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class VisaCheckoutInfo extends BaseNetworkingModel {

    /**
     * The JSON key is "callid", all lower case. These keys are camelCase, while the other models
     * in this package use capitalised names such as "Key".
     */
    @SerializedName(Fields.CALL_ID)
    private String callId;
    @SerializedName(Fields.ENCRYPTION_KEY)
    private String encryptionKey;
    /**
     * Gson copies this string from the JSON and nothing in this class decrypts it.
     */
    @SerializedName(Fields.ENCRYPTED_PAYMENT_DATA)
    private String encryptedPaymentData;
    /**
     * Null when the JSON has no "partialShippingAddress" object.
     */
    @SerializedName(Fields.PARTIAL_SHIPPING_ADDRESS)
    private PartialAddress partialAddress;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public String getEncryptedPaymentData() {
        return encryptedPaymentData;
    }

    public void setEncryptedPaymentData(String encryptedPaymentData) {
        this.encryptedPaymentData = encryptedPaymentData;
    }

    public PartialAddress getPartialAddress() {
        return partialAddress;
    }

    public void setPartialAddress(PartialAddress partialAddress) {
        this.partialAddress = partialAddress;
    }

    /**
     * Static nested class, so Gson can create it without an outer instance. Its annotations can
     * use the outer class's private Fields constants because the two classes are nested in the
     * same outer class.
     */
    public static class PartialAddress {

        @SerializedName(Fields.POSTAL_CODE)
        private String postalCode;
        @SerializedName(Fields.COUNTRY_CODE)
        private String countryCode;

        public String getPostalCode() {
            return postalCode;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

    }

    /**
     * Keys for both VisaCheckoutInfo and PartialAddress are kept here. POSTAL_CODE and
     * COUNTRY_CODE are read inside the nested object.
     */
    private static abstract class Fields {

        private static final String CALL_ID = "callid";
        private static final String ENCRYPTION_KEY = "encKey";
        private static final String PARTIAL_SHIPPING_ADDRESS = "partialShippingAddress";
        private static final String ENCRYPTED_PAYMENT_DATA = "encPaymentData";
        private static final String POSTAL_CODE = "postalCode";
        private static final String COUNTRY_CODE = "countryCode";

    }

}

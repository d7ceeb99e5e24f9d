package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response to saving a credit card: the token that stands for the card from then on.
 */
public class MapiCreditCardToken extends BaseNetworkingModel {
    @SerializedName(Fields.TOKEN)
    protected String token;

    public String getToken() {
        return token;
    }

    protected static class Fields {
        public static final String TOKEN = "Token";
    }
}

package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A promotion message of the cart ("JunoMessages"). The code is a string such as "6030"
 * (promotion applied) or "6031" (excluded items); CartItemIds holds the OrderItemIDs of the cart
 * lines the message is about.
 */
public class JunoMessage extends BaseNetworkingModel {

    protected static class Fields {
        public static final String CODE = "Code";
        public static final String MESSAGE = "Message";
        public static final String CART_ITEM_IDS = "CartItemIds";
    }

    @SerializedName(Fields.CODE)
    protected String code;

    @SerializedName(Fields.MESSAGE)
    protected String message;

    @SerializedName(Fields.CART_ITEM_IDS)
    protected List<Integer> cartItemIds;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<Integer> getCartItemIds() {
        return cartItemIds;
    }
}

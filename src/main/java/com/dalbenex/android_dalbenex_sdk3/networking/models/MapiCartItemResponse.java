package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * Response to adding an item to the cart: the order line the server made or increased.
 */
public class MapiCartItemResponse extends BaseNetworkingModel {
    @SerializedName(Fields.ORDER_ITEM)
    protected MapiOrderItem orderItem;

    public MapiOrderItem getOrderItem() {
        return orderItem;
    }

    protected static class Fields {
        public static final String ORDER_ITEM = "OrderItem";
    }
}

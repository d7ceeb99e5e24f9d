package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * The order line that a cart error body carries beside the MapiServerError keys, for example the
 * line with its quantity lowered after QUANTITY_ADJUSTED. Null when "OrderItem" is absent.
 */
public class MapiCartErrorOrderItem extends BaseNetworkingModel {
    @SerializedName(Fields.ORDER_ITEM)
    protected MapiOrderItem orderItem;

    public MapiOrderItem getOrderItem() {
        return orderItem;
    }

    protected static class Fields {
        public static final String ORDER_ITEM = "OrderItem";
    }
}

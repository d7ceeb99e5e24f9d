/*
 * Cart response model. It inherits every total, coupon and shipping field from
 * MapiCommonCheckoutInformation and adds related products, a coupon message and a message list,
 * each bound by Gson through a Fields constant.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MapiCart extends MapiCommonCheckoutInformation {
    @SerializedName(Fields.RELATED_PRODUCTS) ArrayList<MapiProduct> relatedProducts;
    @SerializedName(Fields.COUPON_MESSAGE)   String                 couponMessage;
    @SerializedName(Fields.JUNO_MESSAGES)    List<JunoMessage>      junoMessages;

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * cart.
     */
    public ArrayList<MapiProduct> getRelatedProducts() {
        return this.relatedProducts;
    }

    public void setRelatedProducts(final ArrayList<MapiProduct> relatedProducts) {
        this.relatedProducts = relatedProducts;
    }

    public String getCouponMessage() {
        return this.couponMessage;
    }

    public void setCouponMessage(final String couponMessage) {
        this.couponMessage = couponMessage;
    }

    public List<JunoMessage> getJunoMessages() {
        return this.junoMessages;
    }

    public void setJunoMessages(final List<JunoMessage> junoMessages) {
        this.junoMessages = junoMessages;
    }


    /**
     * Declared here because the parent's Fields is private; annotations need these compile-time
     * constants.
     */
    static class Fields {
        static final String RELATED_PRODUCTS = "RelatedProducts";
        static final String COUPON_MESSAGE = "CouponMessage";
        static final String JUNO_MESSAGES = "JunoMessages";
    }
}

/*
 * Checkout confirmation model that Gson fills with one order and its packages. It is not
 * Parcelable, and the Fields constants repeat the two JSON keys.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapiCheckoutConfirmation extends BaseNetworkingModel {
    @SerializedName("Order")    protected MapiOrder order;
    @SerializedName("Packages") protected List<MapiPackage> packages;

    public MapiOrder getOrder() {
        return this.order;
    }

    public void setOrder(final MapiOrder order) {
        this.order = order;
    }

    /**
     * Returns the stored list, not a copy; null when the response had no Packages key.
     */
    public List<MapiPackage> getPackages() {
        return this.packages;
    }

    public void setPackages(final List<MapiPackage> packages) {
        this.packages = packages;
    }




    protected static class Fields {
        public static final String ORDER = "Order";
        public static final String PACKAGES = "Packages";
    }
}

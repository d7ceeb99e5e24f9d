/*
 * Holds one package's id, shipping method description, tracking key and tracking URL as Gson reads
 * them through the keys in Fields. Each accessor only reads or writes its field.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * Represents package information
 */

public class MapiPackageInfo extends BaseNetworkingModel{

    /**
     * A primitive long, so a package with no "PackageId" key reads as 0 and cannot be told apart
     * from an id of 0.
     */
    @SerializedName(MapiPackageInfo.Fields.PACKAGE_ID)
    protected long packageId;

    @SerializedName(MapiPackageInfo.Fields.SHIPPING_METHOD_DESCRIPTION)
    protected String shippingMethodDescription;

    @SerializedName(MapiPackageInfo.Fields.TRACKING_KEY)
    protected String trackingKey;

    @SerializedName(MapiPackageInfo.Fields.TRACKING_URL)
    protected String trackingUrl;

    public String getTrackingKey() {
        return trackingKey;
    }

    public void setTrackingKey(String trackingKey) {
        this.trackingKey = trackingKey;
    }

    public String getTrackingUrl() {
        return trackingUrl;
    }

    public void setTrackingUrl(String trackingUrl) {
        this.trackingUrl = trackingUrl;
    }

    public long getPackageId() {
        return packageId;
    }

    public void setPackageId(long packageId) {
        this.packageId = packageId;
    }

    public String getShippingMethodDescription() {
        return shippingMethodDescription;
    }

    public void setShippingMethodDescription(String shippingMethodDescription) {
        this.shippingMethodDescription = shippingMethodDescription;
    }

    /**
     * Key casing differs between entries, for example "PackageId" against "TrackingURL", so each
     * string must match the JSON exactly.
     */
    protected static class Fields {
        public static final String PACKAGE_ID = "PackageId";
        public static final String SHIPPING_METHOD_DESCRIPTION = "ShippingMethodDescription";
        public static final String TRACKING_KEY = "TrackingKey";
        public static final String TRACKING_URL = "TrackingURL";
    }

}

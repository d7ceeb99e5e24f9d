/*
 * Groups one shipment's details with the items it contains. Gson reads the "Package" object into
 * MapiPackageInfo and the "PackageItems" array into a list of MapiPackageItem. The getters return
 * the stored references, which are null when a key is absent.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Represents a package and its items
 */

public class MapiPackage extends BaseNetworkingModel{

    @SerializedName(MapiPackage.Fields.PACKAGE_ITEMS)
    protected List<MapiPackageItem> packageItems;

    @SerializedName(MapiPackage.Fields.PACKAGE)
    protected MapiPackageInfo packageInfo;

    public MapiPackageInfo getPackageInfo() {
        return packageInfo;
    }

    public void setPackageInfo(MapiPackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    public List<MapiPackageItem> getPackageItems() {
        return packageItems;
    }

    public void setPackageItems(List<MapiPackageItem> packageItems) {
        this.packageItems = packageItems;
    }

    protected static class Fields {
        public static final String PACKAGE = "Package";
        public static final String PACKAGE_ITEMS = "PackageItems";

    }

}

package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * One key/value pair of the site settings' "Styles" list, e.g. "SaleTextColor" and a colour.
 */
public class MapiStyleSetting extends BaseNetworkingModel {

    protected static class Fields {
        private static final String KEY = "Key";
        private static final String VALUE = "Value";
    }

    @SerializedName(Fields.KEY)
    protected String key;

    @SerializedName(Fields.VALUE)
    protected String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

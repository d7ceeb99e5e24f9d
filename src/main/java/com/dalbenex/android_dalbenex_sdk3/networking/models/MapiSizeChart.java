package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * One part of a size chart; the parts of a chart key are joined in order.
 */
public class MapiSizeChart extends BaseNetworkingModel {
    /**
     * HTML.
     */
    @SerializedName(Fields.CONTENT)
    protected String content;

    public String getContent() {
        return content;
    }

    protected static class Fields {
        public static final String CONTENT = "Content";
    }
}

package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * One highlighted attribute of an Algolia hit, read by Gson from "_highlightResult.Item". The key
 * is Algolia's own lower-case "value"; it holds the suggestion text with the matched part wrapped
 * in the query's highlight tags, e.g. "<b>jer</b>sey".
 */
public class AlgoliaHighlightResultItem extends BaseNetworkingModel {
    @SerializedName(Fields.VALUE)
    protected String value;

    public String getValue() {
        return value;
    }

    protected static class Fields {
        public static final String VALUE = "value";
    }
}

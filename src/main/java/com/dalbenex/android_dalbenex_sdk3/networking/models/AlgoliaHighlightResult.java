/*
 * Gson model wrapping a single highlighted item, read from the JSON key Item.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class AlgoliaHighlightResult extends BaseNetworkingModel {
    @SerializedName(Fields.ITEM)
    protected AlgoliaHighlightResultItem item;

    public AlgoliaHighlightResultItem getItem() {
        return item;
    }

    public void setItem(AlgoliaHighlightResultItem item) {
        this.item = item;
    }

    protected static class Fields {
        public static final String ITEM = "Item";
    }
}

/*
 * Gson model for one search hit: the item text, its counts, catalog, object id and the nested
 * highlight data. Each field is filled from the JSON key named in Fields.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class AlgoliaSearchResultHit extends BaseNetworkingModel {
    @SerializedName(Fields.ITEM)
    protected String item;
    /**
     * Counts are primitive ints and read 0 when their key is absent.
     */
    @SerializedName(Fields.OCCURRENCES)
    protected int occurrences;
    @SerializedName(Fields.ORDERS)
    protected int orders;
    @SerializedName(Fields.CATALOG)
    protected String catalog;
    @SerializedName(Fields.OBJECT_ID)
    protected String objectId;
    /**
     * A nested object read from the key _highlightResult, with its leading underscore.
     */
    @SerializedName(Fields.HIGHLIGHT_RESULT)
    protected AlgoliaHighlightResult highlightResult;

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getOccurrences() {
        return occurrences;
    }

    public void setOccurrences(int occurrences) {
        this.occurrences = occurrences;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public String getCatalog() {
        return catalog;
    }

    public void setCatalog(String catalog) {
        this.catalog = catalog;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public AlgoliaHighlightResult getHighlightResult() {
        return highlightResult;
    }

    public void setHighlightResult(AlgoliaHighlightResult highlightResult) {
        this.highlightResult = highlightResult;
    }


    protected static class Fields {
        public static final String ITEM = "Item";
        public static final String OCCURRENCES = "Occurrences";
        public static final String ORDERS = "Orders";
        public static final String CATALOG = "Catalog";
        /**
         * Lower case with a capital ID, unlike the other keys here.
         */
        public static final String OBJECT_ID = "objectID";
        public static final String HIGHLIGHT_RESULT = "_highlightResult";
    }

}

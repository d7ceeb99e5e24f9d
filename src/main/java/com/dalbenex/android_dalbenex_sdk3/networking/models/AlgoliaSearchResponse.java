/*
 * Gson model for one page of search results: the hits plus paging counts, timing and the query
 * that produced them. Each field is filled from the JSON key named in Fields.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class AlgoliaSearchResponse extends BaseNetworkingModel {

    /**
     * Stays null when the hits key is absent.
     */
    @SerializedName(Fields.HITS)
    protected ArrayList<AlgoliaSearchResultHit> hits;
    /**
     * Read from the key nbHits, not numHits; 0 when absent.
     */
    @SerializedName(Fields.NUM_HITS)
    protected int numHits;
    @SerializedName(Fields.PAGE)
    protected int page;
    @SerializedName(Fields.HITS_PER_PAGE)
    protected int hitsPerPage;
    /**
     * A long read from processingTimeMS, with capital MS in the key.
     */
    @SerializedName(Fields.PROCESSING_TIME)
    protected long processingTimeMs;
    @SerializedName(Fields.QUERY)
    protected String query;
    @SerializedName(Fields.PARAMS)
    protected String params;

    public ArrayList<AlgoliaSearchResultHit> getHits() {
        return hits;
    }

    public void setHits(ArrayList<AlgoliaSearchResultHit> hits) {
        this.hits = hits;
    }

    public int getNumHits() {
        return numHits;
    }

    public void setNumHits(int numHits) {
        this.numHits = numHits;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getHitsPerPage() {
        return hitsPerPage;
    }

    public void setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
    }

    public long getProcessingTimeMs() {
        return processingTimeMs;
    }

    public void setProcessingTimeMs(long processingTimeMs) {
        this.processingTimeMs = processingTimeMs;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }


    /**
     * Keys are matched exactly, so the lower case names here must stay as the response spells
     * them.
     */
    protected static class Fields {
        public static final String HITS = "hits";
        public static final String NUM_HITS = "nbHits";
        public static final String PAGE = "page";
        public static final String HITS_PER_PAGE = "hitsPerPage";
        public static final String PROCESSING_TIME = "processingTimeMS";
        public static final String QUERY = "query";
        public static final String PARAMS = "params";
    }

}

package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * A partner site that a loyalty account can be linked to. It is also the element type of the raw
 * resource site_id_mapping.json.
 */
public class MapiLinkedSite extends BaseNetworkingModel {

    protected static class Fields {
        private static final String SITE_ID = "SiteId";
        private static final String DOMAIN = "Domain";
        private static final String NAME = "Name";
    }

    @SerializedName(Fields.SITE_ID)
    protected int siteId;

    @SerializedName(Fields.DOMAIN)
    protected String domain;

    @SerializedName(Fields.NAME)
    protected String name;

    public int getSiteId() {
        return siteId;
    }

    public String getDomain() {
        return domain;
    }

    public String getName() {
        return name;
    }
}

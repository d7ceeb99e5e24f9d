/*
 * Gson model of one country with its id, code and name, read through the Fields constants and
 * exposed by getters only.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * A country that addresses may use. States refer to it by its id.
 */
public class MapiCountry extends BaseNetworkingModel {

    protected static class Fields {
        private static final String COUNTRY_ID = "CountryID";
        private static final String COUNTRY_CODE = "CountryCode";
        private static final String COUNTRY_NAME = "CountryName";
    }

    /**
     * A primitive long, so a response without "CountryID" yields 0 rather than null, and
     * getCountryID then returns 0.
     */
    @SerializedName(Fields.COUNTRY_ID)
    protected long countryID;

    @SerializedName(Fields.COUNTRY_CODE)
    protected String countryCode;

    @SerializedName(Fields.COUNTRY_NAME)
    protected String countryName;

    public long getCountryID() {
        return countryID;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }
}

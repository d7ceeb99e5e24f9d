/*
 * Gson model of one state entry from MAPI, with the same three fields and types as the persistent
 * State model.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * A state (or province) that addresses may use, linked to its country by the country id.
 */
public class MapiStateAddress extends BaseNetworkingModel {

    /**
     * These are the exact JSON keys, case included; note "CountryID" ends in capital "ID".
     */
    protected static class Fields {
        private static final String COUNTRY_ID = "CountryID";
        private static final String STATE_NAME = "StateName";
        private static final String STATE_CODE = "StateCode";
    }

    /**
     * A primitive long, so an absent "CountryID" leaves it 0 rather than null.
     */
    @SerializedName(Fields.COUNTRY_ID)
    protected long countryId;

    @SerializedName(Fields.STATE_NAME)
    protected String stateName;

    @SerializedName(Fields.STATE_CODE)
    protected String stateCode;

    public long getCountryId() {
        return countryId;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateCode() {
        return stateCode;
    }
}

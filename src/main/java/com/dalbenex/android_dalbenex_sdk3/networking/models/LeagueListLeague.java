package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the leagues list. The logo is null when "Logo" is absent.
 */
public class LeagueListLeague extends BaseNetworkingModel {

    protected static class Fields {
        public static final String LEAGUE_NAME = "LeagueName";
        public static final String LOGO = "Logo";
    }

    @SerializedName(Fields.LEAGUE_NAME)
    protected String leagueName;

    @SerializedName(Fields.LOGO)
    protected Logo logo;

    public String getLeagueName() {
        return leagueName;
    }

    public Logo getLogo() {
        return logo;
    }
}

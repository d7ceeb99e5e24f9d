/*
 * Wraps the list of leagues that Gson reads from the Leagues key of a JSON object and exposes it
 * through getLeagues and setLeagues; the list is null when that key is absent.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LeaguesList extends BaseNetworkingModel {
    @SerializedName(Fields.LEAGUES)
    protected List<LeagueListLeague> league;

    public List<LeagueListLeague> getLeagues() {
        return league;
    }

    public void setLeagues(List<LeagueListLeague> league) {
        this.league = league;
    }

    protected static class Fields {
        public static final String LEAGUES = "Leagues";

    }
}

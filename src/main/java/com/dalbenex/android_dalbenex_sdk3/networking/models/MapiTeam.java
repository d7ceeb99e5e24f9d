/*
 * Holds a team's league name, logo and team name as Gson fills them from JSON, exposed both as
 * public fields and through getters and setters.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model representing a team
 */

public class MapiTeam extends BaseNetworkingModel {

    protected static class Fields {
        /**
         * These constants are private to the nested class, but Java still lets the enclosing
         * class's annotations use them; the getter for this value is named getLeagueName, while
         * its setter is setLeague.
         */
        private static final String LEAGUE      = "LeagueName";
        private static final String LOGO        = "Logo";
        private static final String TEAM_NAME   = "TeamName";
    }

    @SerializedName(Fields.LEAGUE)
    public String league;

    @SerializedName(Fields.LOGO)
    public Logo teamLogo;

    @SerializedName(Fields.TEAM_NAME)
    public String teamName;

    public String getLeagueName() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public Logo getTeamLogo() {
        return teamLogo;
    }

    public void setTeamLogo(Logo teamLogo) {
        this.teamLogo = teamLogo;
    }
}

/*
 * Groups a league name with its list of MapiTeam entries, which Gson reads from "League" and
 * "Teams".
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapiLeague extends BaseNetworkingModel
{
    /**
     * The constants are private, yet the annotations can still use them, because Java lets an
     * enclosing class access the private members of its nested classes.
     */
    protected static class Fields
    {
        private static final String LEAGUE = "League";
        private static final String TEAMS = "Teams";
    }
    @SerializedName(Fields.LEAGUE)
    protected String league;
    @SerializedName(Fields.TEAMS)
    protected List<MapiTeam> teams;

    public String getLeague()
    {
    	return league;
    }
    public void setLeague(String league)
    {
    	this.league = league;
    }
    public List<MapiTeam> getTeams()
    {
    	return teams;
    }
    public void setTeams(List<MapiTeam> teams)
    {
    	this.teams = teams;
    }
}

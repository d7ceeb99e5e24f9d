package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.dalbenex.android_dalbenex_sdk3.utils.ImageUtils;
import com.google.gson.annotations.SerializedName;

/**
 * A team with the place it plays, as listed in the raw resource dalbenex_teams_by_location, and
 * also built in code from a stored favourite team. Points, distance and the favourite flag are
 * worked out in the app, not read from JSON.
 */
public class TeamLocation extends BaseNetworkingModel {

    protected static class Fields {
        private static final String TEAM = "Team";
        private static final String LEAGUE = "League";
        private static final String LATITUDE = "Latitude";
        private static final String LONGITUDE = "Longitude";
    }

    @SerializedName(Fields.TEAM)
    protected String team;

    @SerializedName(Fields.LEAGUE)
    protected String league;

    @SerializedName(Fields.LATITUDE)
    protected double latitude;

    @SerializedName(Fields.LONGITUDE)
    protected double longitude;

    protected int points;
    protected float distance;
    protected boolean favorite;

    public TeamLocation() {
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public String getLeague() {
        return league;
    }

    public void setLeague(String league) {
        this.league = league;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * The drawable of the team's logo shipped with the app, or null when there is none.
     */
    public Integer getTeamLogoResId() {
        return ImageUtils.getTeamLogoResIdFromResources(league, team);
    }
}

/*
 * A favorited team, stored by the team's row id together with the time it was marked. The Team
 * object is loaded on the first getTeam call and cached in an unstored field.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Ignore;
import com.dalbenex.orm.annotation.Unique;

import java.util.Calendar;

public class Favorite extends DalbenexPersistentModel {
    @Unique
    private long teamId;
    @Ignore private Team team;

    private long timeStamp;

    public Favorite() {
        // Sugar needs this
    }

    /**
     * Stamps the current time in milliseconds; the no-argument constructor leaves the stamp at 0.
     */
    public Favorite(long teamId) {
        this.teamId = teamId;
        this.timeStamp = Calendar.getInstance().getTimeInMillis();
    }

    public Team getTeam() {
        if (team == null) {
            // Uses teamId as the Team row id.
            team = findById(Team.class, Long.valueOf(teamId));
        }
        return team;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}

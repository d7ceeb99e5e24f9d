/*
 * A league whose teams are the Team rows whose league column holds this league's row id. Teams are
 * read back sorted by name and are written in a single transaction.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.helpers.OrderByStrings;
import com.dalbenex.android_dalbenex_sdk3.dataModel.helpers.WhereStrings;

import java.util.List;

public class League extends DalbenexCollection {
    public List<Team> getTeams(@Nullable Integer limit, boolean top100Only) {
        //We need to see if the user wants a limit, to set the limit value properly
        String limitS = null;
        if(limit != null){
            limitS = String.valueOf(limit);
        }
        if(top100Only){
            // Binds this league's row id, and binds the text "true" against is_top100.
            return find(Team.class, WhereStrings.LEAGUE_AND_TOP100_SEARCH, new String[]{Long.toString(this.getId()), String.valueOf(true)}, null, OrderByStrings.NAME, limitS);
        }
        return find(Team.class, WhereStrings.LEAGUE_SEARCH, new String[]{Long.toString(this.getId())}, null, OrderByStrings.NAME, limitS);
    }

    public void setTeams(List<Team> teams) {
        // The league must have a row id before the teams are linked and saved, so it is saved
        // first if it has none.
        saveIfUnsaved();

        for (Team eachTeam: teams) {
            eachTeam.setLeague(this);
        }

        saveInTx(teams);
    }

    @Override
    public String toString() {
        // Format is "name: dalbenexId: imageUrl".
        return String.format("%s: %s: %s", this.getName(), this.getDalbenexId(), this.getImageUrl());
    }

}

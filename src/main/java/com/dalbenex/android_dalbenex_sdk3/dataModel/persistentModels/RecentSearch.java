package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Unique;

import java.util.Calendar;

/**
 * A search the user submitted, stamped with the time it was made.
 */
public class RecentSearch extends DalbenexPersistentModel {
    /**
     * One row per query, so repeating a search only moves its time stamp forward.
     */
    @Unique
    private String query;
    private long timeStamp;

    public RecentSearch() {
    }

    /**
     * timeStamp is the current time in milliseconds.
     */
    public RecentSearch(String query) {
        this.query = query;
        this.timeStamp = Calendar.getInstance().getTimeInMillis();
    }

    public String getQuery() {
        return query;
    }
}

/*
 * Loads the league list and, when a league name is configured, that league's teams. The league
 * callback can finish the task twice over: onInitialData sets COMPLETE when it delivers a
 * non-empty list, and onBackgroundTasksComplete then only sets COMPLETE if that has not happened
 * yet. An error sets ERROR, posts an InitializationErrorEvent on the UI thread and logs it. The
 * team fetch is started right after the league request is issued, not from its callback, and its
 * outcome never touches this task's status.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.League;
import com.dalbenex.android_dalbenex_sdk3.events.InitializationErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.android_dalbenex_sdk3.utils.CollectionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.eventbus.BusProvider;

import java.util.List;

/**
 * Initialization task to get leagues and teams
 */
public class GetLeaguesAndTeamsInitializationTask extends InitializationTask {

    private static final String GET_LEAGUES_TASK = "GetLeaguesAndTeamsInitializationTask";

    public GetLeaguesAndTeamsInitializationTask() {
    }

    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);
        if (!canDoNetworkBasedInitializationTasks()) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        // first fetch the leagues
        MiscFusedDataManager.getInstance().getLeagues(new DataManagerCallback<List<League>>() {
            @Override
            public void onInitialData(List<League> data) {
                // Keeps the default DataManagerCallback handling before the completion check.
                super.onInitialData(data);
                // An empty initial list leaves the task IN_PROGRESS, waiting for
                // onBackgroundTasksComplete.
                if (!CollectionUtils.isEmptyCollection(data)) {
                    setStatus(Status.COMPLETE);
                }
            }

            @Override
            public void onBackgroundTasksComplete(List<League> data) {
                // Both paths end COMPLETE; this check only skips a second write when initial data
                // already finished the task.
                if (getStatus() == Status.COMPLETE) {
                    return;
                }

                setStatus(Status.COMPLETE);
            }

            @Override
            public void onError(String message, final RetryOnErrorCallback retryOnErrorCallback) {
                // Unlike the banner and modal tasks, a failure here ends in ERROR and notifies the
                // app with this task's name.
                setStatus(Status.ERROR);
                BusProvider.getInstance().postOnUiThread(new InitializationErrorEvent(message, GET_LEAGUES_TASK));
                FanLog.e(GET_LEAGUES_TASK, message);
            }
        });

        // This runs synchronously after getLeagues is called, so getLeague reads whatever the
        // manager holds at this moment.
        String leagueName = ConfigUtils.getLeagueName();
        if (StringUtils.isEmpty(leagueName)) {
            // if no league is set in configuration, skip fetching teams
            return;
        }

        League league = MiscFusedDataManager.getInstance().getLeague(leagueName);
        // No callback is passed, so the result of the team fetch is not tracked.
        MiscFusedDataManager.getInstance().getTeamsFromLeague(league, null, false, null);
    }

    @Override
    public String getTaskName() {
        return GET_LEAGUES_TASK;
    }
}

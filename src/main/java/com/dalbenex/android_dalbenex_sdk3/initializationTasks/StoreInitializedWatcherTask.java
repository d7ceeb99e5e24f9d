/*
 * Decides whether initialization as a whole is done. It checks every task in the list it was
 * given, ignoring watcher tasks. Only when all of them are COMPLETE does it mark itself COMPLETE
 * and post a sticky InitializationCompleteEvent.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.events.InitializationCompleteEvent;
import com.dalbenex.eventbus.BusProvider;

import java.util.List;

public class StoreInitializedWatcherTask extends InitializationTask {

    private static final String STORE_INITIALIZATION_WATCHER_TASK = "StoreInitializationWatcherTask";

    private List<InitializationTask> initTaskList;

    public StoreInitializedWatcherTask(List<InitializationTask> initTaskList) {
        this.initTaskList = initTaskList;
    }

    //region Initialization Task Methods
    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);

        for (InitializationTask task : initTaskList) {
            // Skipping watcher instances keeps this task's own IN_PROGRESS status from blocking
            // it. Any other unfinished task sends it back to NEEDS_STARTING, and an empty list
            // completes at once.
            if (!(task instanceof StoreInitializedWatcherTask) && task.getStatus() != Status.COMPLETE) {
                super.setStatus(Status.NEEDS_STARTING);
                return;
            }
        }

        super.setStatus(Status.COMPLETE);
        BusProvider.getInstance().postSticky(new InitializationCompleteEvent());
    }

    @Override
    public String getTaskName() {
        return STORE_INITIALIZATION_WATCHER_TASK;
    }
    //endregion
}

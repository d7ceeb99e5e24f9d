/*
 * Loads the stored sort orders through the persisted application state manager as an
 * initialization step. It follows the same status flow as the other network tasks: IN_PROGRESS,
 * then NEEDS_STARTING if network work isn't possible yet, otherwise COMPLETE or ERROR from the
 * data manager callback.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.events.InitializationErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.eventbus.BusProvider;

import java.util.List;

public class SortOrdersInitializationTask extends InitializationTask {

    private static final String SORT_ORDER_TASK = "SortOrdersInitializationTask";

    public SortOrdersInitializationTask() {

    }

    //region Initialization Task Methods
    @Override
    public void startTask() {
        super.setStatus(Status.IN_PROGRESS);

        if (!canDoNetworkBasedInitializationTasks()) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        final PersistedApplicationStateFusedDataManager persistedApplicationStateFusedDataManager = PersistedApplicationStateFusedDataManager.getInstance();
        persistedApplicationStateFusedDataManager.getSortOrder(new DataManagerCallback<List<String>>() {
            @Override
            public void onBackgroundTasksComplete(List<String> sortOrders) {
                setStatus(Status.COMPLETE);
            }

            @Override
            public void onError(String friendlyErrorMessage, RetryOnErrorCallback callback) {
                setStatus(Status.ERROR);
                BusProvider.getInstance().postOnUiThread(new InitializationErrorEvent(friendlyErrorMessage, SORT_ORDER_TASK));
                FanLog.e(SORT_ORDER_TASK, friendlyErrorMessage);
            }
        });
    }

    @Override
    public String getTaskName() {
        return SORT_ORDER_TASK;
    }
    //endregion
}

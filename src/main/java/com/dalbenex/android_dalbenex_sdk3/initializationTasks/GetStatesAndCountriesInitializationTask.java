package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.events.InitializationErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallback;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.AddressFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.RetryOnErrorCallback;
import com.dalbenex.eventbus.BusProvider;

/**
 * Initialization task to initialize the list of states and countries, if not already present
 */
public class GetStatesAndCountriesInitializationTask extends InitializationTask {

    private static final String GET_STATES_AND_COUNTRIES = "getStatesAndCountriesInitializationTask";

    public GetStatesAndCountriesInitializationTask() {
    }

    @Override
    public void startTask() {

        // begin task
        super.setStatus(Status.IN_PROGRESS);

        AddressFusedDataManager addressFusedDataManager = AddressFusedDataManager.getInstance();

        // if the states and countries are already present
        if (addressFusedDataManager.hasStatesAndCountries()) {
            // Data already present needs no network, so this check comes before the site ID check.
            super.setStatus(Status.COMPLETE);
            return;
        }

        // first check if we can do network based initialization tasks
        if (!canDoNetworkBasedInitializationTasks()) {
            super.setStatus(Status.NEEDS_STARTING);
            return;
        }

        // ingest the states and countries into the model classes
        AddressFusedDataManager.getInstance().initializeStatesAndCounties(new DataManagerCallback<Void>() {
            @Override
            public void onBackgroundTasksComplete(Void data) {
                // Status changes only in the callbacks, so the task stays IN_PROGRESS while states
                // and countries load.
                setStatus(Status.COMPLETE);
            }

            @Override
            public void onError(String message, final RetryOnErrorCallback retryOnErrorCallback) {
                // A failure here marks ERROR and posts an InitializationErrorEvent on the UI
                // thread for the host application.
                setStatus(Status.ERROR);

                BusProvider.getInstance().postOnUiThread(new InitializationErrorEvent(message, GET_STATES_AND_COUNTRIES));
                FanLog.e(GET_STATES_AND_COUNTRIES, message);
            }
        });
    }

    @Override
    public String getTaskName() {
        return GET_STATES_AND_COUNTRIES;
    }
}

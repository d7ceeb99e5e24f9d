package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

/**
 * class to model initialization Tasks
 */
public abstract class InitializationTask {


    /**
     * NEEDS_STARTING is both the initial state and where tasks return when a precondition such as
     * a site ID is missing.
     */
    public enum Status {
        NEEDS_STARTING,
        COMPLETE,
        IN_PROGRESS,
        ERROR
    }

    private Status status;

    public InitializationTask() {
        status = Status.NEEDS_STARTING;
    }

    public Status getStatus() {

        return status;
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Executes the initialization task, and marks the task in the proper status.
     */
    public abstract void startTask();

    /**
     * Name of the task
     */
    public abstract String getTaskName();

    /**
     * True only when the store token yields a non-empty site ID, which network-based tasks require
     * before any call.
     */
    public boolean canDoNetworkBasedInitializationTasks() {
        String siteId = StoreTokenFusedDataManager.getInstance().getSiteIdFromToken();
        return !StringUtils.isEmpty(siteId);
    }
}

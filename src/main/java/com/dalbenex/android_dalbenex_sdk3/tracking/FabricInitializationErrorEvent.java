/*
 * Holds the message and failing task name of an initialization error for
 * FabricWrapper.logInitializationError.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

public class FabricInitializationErrorEvent extends BaseDalbenexEvent {

    private final String message;
    private final String taskName;

    public FabricInitializationErrorEvent(String errorMessage, String taskName) {
        // The errorMessage argument is stored as message and read back through getMessage.
        this.message = errorMessage;
        this.taskName = taskName;
    }

    public String getMessage() {
        return message;
    }

    public String getTaskName() {
        return taskName;
    }
}

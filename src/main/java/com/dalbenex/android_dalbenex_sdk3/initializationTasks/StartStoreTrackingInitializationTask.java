/*
 * Sends one analytics event at store open that describes how the user signed in. startTask hands
 * the building and sending of the event to a background executor and marks itself COMPLETE right
 * after scheduling. The task therefore never waits for the tracking call and never reports ERROR.
 */
package com.dalbenex.android_dalbenex_sdk3.initializationTasks;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.tracking.OmnitureEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

public class StartStoreTrackingInitializationTask extends InitializationTask {
    private static final String TASK_NAME = "Start store tracking";

    //region Initialization Task Methods
    @Override
    public void startTask() {
        setStatus(Status.IN_PROGRESS);
        // Building the event reads user and favorites data, so that work runs off the calling
        // thread.
        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    OmnitureEvent event = new OmnitureEvent(DalbenexContextManager.getApplicationContext());
                    event.setPageName("Store Open");
                    event.setPageName("Login Type Tracking");
                    event.setPev2("Login Type Tracking");
                    event.setPe("lnk_o");
                    event.setAction("Login Type Tracking");
                    event.setClickInteraction("Login Type Tracking");
                    event.setSignInType("Direct");

                    UserFusedDataManager userFusedDataManager = UserFusedDataManager.getInstance();
                    // Signed-in users get account details attached to the event; anyone else is
                    // tracked only with the Guest account type.
                    if (userFusedDataManager.isUserSignedIn()) {
                        User tempUser = userFusedDataManager.getSignedInUser();
                        event.setAccountType("Existing");
                        event.setCustomerOrdersCount(Integer.toString(tempUser.getOrderCount()));
                        // A missing order total is sent as "-1" rather than being left out;
                        // otherwise the plain string form of the total is sent.
                        event.setCustomerOrdersTotal(tempUser.getOrderTotal() != null ? tempUser.getOrderTotal().toPlainString() : "-1");
                        event.setMemberSince(TrackingManager.userCreationDateStringToOmnitureExpectedValue(tempUser.getCreationDate()));
                        // The favorites count is the number of favorite teams held by the misc
                        // data manager, so three teams sends "3".
                        event.setCustomerFavoriteCount(Integer.toString(MiscFusedDataManager.getInstance().getFavoriteTeams().size()));
                        event.setRewardsMember((tempUser.isClubMember()) ? "Y" : "N");
                    } else {
                        event.setAccountType("Guest");
                    }

                    TrackingManager.track(event);

                } catch (Exception exception) {
                    // Any failure while building or sending the event is only logged at verbose
                    // level and swallowed, so it cannot change the task's status.
                    FanLog.v(TASK_NAME, "Error preparing analytics", exception);
                }
            }
        });
        // This is set right after scheduling, so COMPLETE does not mean the event has been sent.
        setStatus(Status.COMPLETE);
    }

    @Override
    public String getTaskName() {
        return TASK_NAME;
    }
    //endregion
}

package com.dalbenex.android_dalbenex_sdk3.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DalbenexNotificationFusedDataManager;

/**
 * Broadcast receiver that receives a pending intent set in the alarm manager and shows the
 * local notification
 */
public class LocalNotificationAlarmReceiver extends BroadcastReceiver {

    /**
     * The context and intent are not read. Every broadcast shows the local notification held by
     * the manager.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        DalbenexNotificationFusedDataManager.getInstance().showLocalNotification();
    }
}

/*
 * Holds one persistent int counter that increment advances, resetting to zero whenever the result
 * is negative.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

public class NotificationId extends DalbenexPersistentModel {
    int uniqueNotificationId;

    public NotificationId ( ) {

    }

    public int getUniqueNotificationId () {
        return uniqueNotificationId;
    }

    public void setUniqueNotificationId ( int uniqueNotificationId ) {
        this.uniqueNotificationId = uniqueNotificationId;
    }

    /**
     * At Integer.MAX_VALUE the ++ wraps to Integer.MIN_VALUE, which the check resets to 0. A value
     * set to -5 becomes -4, which is still negative, so it also resets to 0.
     */
    public void increment () {
        uniqueNotificationId++;
        if ( uniqueNotificationId < 0 ) {
            uniqueNotificationId = 0;
        }
    }

}

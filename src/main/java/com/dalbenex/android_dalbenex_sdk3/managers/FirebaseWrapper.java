/*
 * Static bridge from SDK code to the host app's FirebaseManagerSdkInhouseLink. registerHostApp
 * must run before the other calls. Until then, each call logs an error and returns, and
 * getFirebaseIdToken returns null. getCurrentRewardsQrCodeData instead returns without logging and
 * never calls its callback.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import android.os.Bundle;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BaseDalbenexActivity;

import java.util.HashMap;
import java.util.Map;

public class FirebaseWrapper {

    private static final String TAG = "FirebaseWrapper";

    /**
     * Only one link is held for the whole process; registering again replaces it.
     */
    private static FirebaseManagerSdkInhouseLink firebaseManagerSdkInhouseLink;

    public static void registerHostApp(FirebaseManagerSdkInhouseLink link) {
        firebaseManagerSdkInhouseLink = link;
    }

    /**
     * Wraps the single key/value pair in a one-entry map for the map overload.
     */
    public static void doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey key, String paramKey, String paramValue){
        if(firebaseManagerSdkInhouseLink == null){
            FanLog.e(TAG,  "firebase link was null, unable to do log");
            return;
        }

        Map<String, String> paramMap = new HashMap<>(1);
        paramMap.put(paramKey, paramValue);

        firebaseManagerSdkInhouseLink.doFirebaseLogging(key, paramMap);
    }

    public static void doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey key, Bundle bundle){
        if(firebaseManagerSdkInhouseLink == null){
            FanLog.e(TAG,  "firebase link was null, unable to do log");
            return;
        }

        firebaseManagerSdkInhouseLink.doFirebaseLogging(key, bundle);
    }

    /**
     * Logs favorite_added with an empty bundle, so no parameters are sent.
     */
    public static void doFavoriteAddedFirebaseLog(){
        doFirebaseLog(FirebaseManagerSdkInhouseLink.FirebaseLogEventKey.favorite_added, new Bundle());
    }

    /**
     * BaseDalbenexActivity is passed where the link expects an AppCompatActivity.
     */
    public static void handleFirebaseKillSwitchCheckAndBlockIfActive(BaseDalbenexActivity currentVisibleActivity, String firebaseKillSwitchKey) {
        if(firebaseManagerSdkInhouseLink == null){
            FanLog.e(TAG,  "firebase link was null, unable to check kill switch");
            return;
        }

        firebaseManagerSdkInhouseLink.handleFirebaseKillSwitchCheckAndBlockIfActive(currentVisibleActivity, firebaseKillSwitchKey);
    }

    public static void unregisterFirebaseEventListener(BaseDalbenexActivity pausedActivity) {
        if(firebaseManagerSdkInhouseLink == null){
            FanLog.e(TAG,  "firebase link was null, unable to check kill switch");
            return;
        }

        firebaseManagerSdkInhouseLink.unregisterFirebaseEventListener(pausedActivity);
    }

    /**
     * Callers must handle null when no host link is registered.
     */
    public static String getFirebaseIdToken() {
        if(firebaseManagerSdkInhouseLink == null){
            FanLog.e(TAG,  "firebase link was null, unable to get token");
            return null;
        }

        return firebaseManagerSdkInhouseLink.getFirebaseIdToken();
    }

    /**
     * With no link registered, it returns silently and the callback is never invoked.
     */
    public static void getCurrentRewardsQrCodeData(String firebaseRewardsId, FirebaseQrCodeCallback callback) {
        if(firebaseManagerSdkInhouseLink == null){
            return;
        }

        firebaseManagerSdkInhouseLink.getCurrentRewardsQrCodeData(firebaseRewardsId, callback);
    }

}

/*
 * Singleton that maps the SDK's analytics event keys to Facebook App Events names and logs each
 * event with its value and parameter bundle. The first getInstance call also activates App Events
 * for the application context, so activation happens once per process.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import android.os.Bundle;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookAnalyticsManagerSdkInhouseLink;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;

/**
 * Will handle things from the SDK to call/log analytics events
 */
public class FacebookAnalyticsManager implements FacebookAnalyticsManagerSdkInhouseLink
{
    private static final String TAG = "FbAnalyticsActivity";

    private static FacebookAnalyticsManager instance;

    private FacebookAnalyticsManager()
    {
    }

    public static synchronized FacebookAnalyticsManager getInstance()
    {
        if (instance == null)
        {
            instance = new FacebookAnalyticsManager();
            AppEventsLogger.activateApp(DalbenexContextManager.getApplicationContext());
        }

        return instance;
    }

    @Override
    public void doFacebookAnalyticsLogging(FacebookAnalyticsEventKey eventKey, double value, Bundle bundle)
    {
        // A new logger is created from the application context on every call, so no logger state
        // carries over between events.
        AppEventsLogger logger = AppEventsLogger.newLogger(DalbenexContextManager.getApplicationContext());
        logger.logEvent(getEventName(eventKey), value, bundle);
    }

    private String getEventName(FacebookAnalyticsEventKey eventKey)
    {
        if(eventKey == FacebookAnalyticsEventKey.add_to_cart)
        {
            return AppEventsConstants.EVENT_NAME_ADDED_TO_CART;
        }
        else if(eventKey == FacebookAnalyticsEventKey.begin_checkout)
        {
            return AppEventsConstants.EVENT_NAME_INITIATED_CHECKOUT;
        }
        else if(eventKey == FacebookAnalyticsEventKey.ecommerce_purchase)
        {
            return AppEventsConstants.EVENT_NAME_PURCHASED;
        }

        // Any key other than the three checked above, including a null key, falls back to the
        // viewed-content event name.
        return AppEventsConstants.EVENT_NAME_VIEWED_CONTENT;
    }
}

/*
 * Lazily created singleton that lets the SDK set the Urban Airship named user through the
 * UrbanAirshipManagerSdkInhouseLink interface.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

import com.dalbenex.android_dalbenex_sdk3.managers.UrbanAirshipManagerSdkInhouseLink;
import com.urbanairship.UAirship;

public class DalbenexUrbanAirshipManager implements UrbanAirshipManagerSdkInhouseLink
{
    private static DalbenexUrbanAirshipManager instance;

    private DalbenexUrbanAirshipManager()
    {

    }

    public static synchronized DalbenexUrbanAirshipManager getInstance()
    {
        if (instance == null)
        {
            instance = new DalbenexUrbanAirshipManager();
        }

        return instance;
    }
    @Override
    public void setNamedUser(String namedUser)
    {
        // The named-user id is applied to the shared UAirship instance, so Airship must already
        // have taken off for the call to reach it.
        UAirship.shared().getNamedUser().setId(namedUser);
    }
}

/*
 * Application subclass that turns on multidex loading and then, at process start, gives the SDK's
 * wrapper classes the host app's own implementations for Firebase, Facebook sign-in and analytics,
 * Fabric, feature flags, Picasso and Urban Airship. attachBaseContext installs MultiDex before
 * onCreate runs, so classes kept in secondary dex files can be loaded by the time the registration
 * code reaches them. onCreate walks every constant of InhouseLinkMultiDexEnumList and performs one
 * registration for each, so the enum and the switch must be kept in step.
 */
package com.dalbenex.shared.inhouse;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.dalbenex.android_dalbenex_sdk3.managers.FacebookAnalyticsWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FacebookSignInWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.FirebaseWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.UrbanAirshipWrapper;
import com.dalbenex.android_dalbenex_sdk3.managers.featureflags.FirebaseRemoteFeatureFlagManager;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.squareup.picasso.Picasso;
import com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers.FabricManager;
import com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers.FacebookAnalyticsManager;
import com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers.FacebookSignInManager;
import com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers.DalbenexUrbanAirshipManager;
import com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers.FirebaseFeatureFlagManager;
import com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers.FirebaseManager;

/**
 * The shared links will be called in this class
 */
public class InHouseMultiDexApplication extends MultiDexApplication
{
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here rather than in onCreate so the extra dex files are loaded
        // before any class in them is first needed.
        MultiDex.install(this);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Constants are visited in declaration order, so Firebase is registered first and Urban
        // Airship last. A constant added to the enum without a matching case below reaches the
        // default branch, and its exception stops startup.
        for (InhouseLinkMultiDexEnumList currentMultiDex : InhouseLinkMultiDexEnumList.values())
        {
            switch (currentMultiDex)
            {
                case FIREBASE:
                    FirebaseWrapper.registerHostApp(FirebaseManager.getInstance());
                    break;
                case FACEBOOK_SIGN_IN:
                    FacebookSignInWrapper.registerHostApp(FacebookSignInManager.getInstance());
                    break;
                case FACEBOOK_ANALYTICS:
                    FacebookAnalyticsWrapper.registerHostApp(FacebookAnalyticsManager.getInstance());
                    break;
                case FABRIC:
                    // Debuggable builds skip this registration, so FabricWrapper gets no host
                    // implementation there.
                    if (!ConfigUtils.isDebuggableBuild())
                        FabricWrapper.registerHostApp(new FabricManager());
                    break;
                case FEATURE_FLAG_MANAGER:
                    FirebaseRemoteFeatureFlagManager fbInstance = FirebaseRemoteFeatureFlagManager.getInstance();
                    fbInstance.registerInHouseLink(new FirebaseFeatureFlagManager());
                    break;
                case PICASSO:
                    // This replaces Picasso's process-wide singleton with one built from the API's
                    // builder. Picasso throws if a singleton already exists, so this must run
                    // before any other code creates or reads the Picasso singleton.
                    Picasso.setSingletonInstance(DalbenexApi.getPicassoBuilder().build());
                    break;
                case URBAN_AIRSHIP:
                    UrbanAirshipWrapper.registerHostApp(DalbenexUrbanAirshipManager.getInstance());
                    break;
                default:
                    throw new IllegalStateException("Error: MultiDexApplication set mismatch!");
            }
        }
    }
}

package com.dalbenex.shared.inhouse;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

/**
 * The manifest's Application as Robolectric starts it, with one step of Android's start that Robolectric's test
 * runner leaves out: the content providers that the manifest declares are created before Application.onCreate.
 */
public class RobolectricInHouseApplication extends InHouseMultiDexApplication {

    @Override
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers) {
                ContentProvider contentProvider = Class.forName(provider.name)
                        .asSubclass(ContentProvider.class).getDeclaredConstructor().newInstance();
                contentProvider.attachInfo(this, provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

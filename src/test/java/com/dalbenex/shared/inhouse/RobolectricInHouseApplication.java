package com.dalbenex.shared.inhouse;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.dalbenex.testsupport.AndroidKeyStoreStandIn;
import com.squareup.picasso.Picasso;

import org.robolectric.Shadows;

import java.lang.reflect.Field;

/**
 * The manifest's Application as Robolectric starts it, with one step of Android's start that Robolectric's test
 * runner leaves out: the content providers that the manifest declares are created before Application.onCreate.
 * Robolectric makes a new Application for every test while static state lives on in the JVM: Picasso's
 * singleton, which the Application sets once, is cleared first. The platform's AndroidKeyStore provider, which
 * Robolectric lacks, is installed as a stand-in. The device has no Google Play services: binding to its
 * advertising-id service fails at once (Robolectric would bind and never connect, and the Facebook SDK would
 * wait for it for ever).
 */
public class RobolectricInHouseApplication extends InHouseMultiDexApplication {

    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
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
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}

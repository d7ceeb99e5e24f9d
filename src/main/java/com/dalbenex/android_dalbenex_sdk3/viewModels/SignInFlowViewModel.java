/*
 * Builds one SignInFlowData snapshot for the sign-in flow screen. It holds the help, privacy and
 * terms links with their text and tags, whether Facebook is enabled, and the sign-in button icons,
 * which depend on whether the fingerprint feature is on. The snapshot is built once, on the first
 * getSignInFlowLiveData call, and posted to a LiveData that later calls return unchanged. The
 * fingerprint drawables are loaded lazily and cached on the instance. getUser reads the signed-in
 * user from the user data manager each time it is called.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.User;
import com.dalbenex.android_dalbenex_sdk3.managers.BiometricManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.PersistedApplicationStateFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.UserFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels.SignInFlowData;

public class SignInFlowViewModel extends AndroidViewModel{
    private SiteSettingsFusedDataManager siteSettingsFusedDataManager;
    private UserFusedDataManager userFusedDataManager;
    private PersistedApplicationStateFusedDataManager appStateFusedDataManager;
    private BiometricManager biometricManager;
    private MutableLiveData<SignInFlowData> signInFlowLiveData;
    private Drawable fingerPrintIcon;
    private Drawable fingerPrintTransparentIcon;

    /**
     * Fills in the shared manager singletons and a new BiometricManager, then delegates to the
     * second constructor, which takes every collaborator as an argument so substitutes can be
     * passed in.
     */
    public SignInFlowViewModel(@NonNull Application application) {
        this(application,
                SiteSettingsFusedDataManager.getInstance(),
                UserFusedDataManager.getInstance(),
                PersistedApplicationStateFusedDataManager.getInstance(),
                new BiometricManager());
    }

    public SignInFlowViewModel(
            Application application,
            SiteSettingsFusedDataManager siteSettingsFusedDataManager,
            UserFusedDataManager userFusedDataManager,
            PersistedApplicationStateFusedDataManager appStateFusedDataManager,
            BiometricManager biometricManager){
        super(application);
        this.siteSettingsFusedDataManager = siteSettingsFusedDataManager;
        this.userFusedDataManager = userFusedDataManager;
        this.appStateFusedDataManager = appStateFusedDataManager;
        this.biometricManager = biometricManager;
    }

    public LiveData<SignInFlowData> getSignInFlowLiveData(){
        // The first caller creates the LiveData and triggers the single load. Later callers get
        // the same object with no reload, so site settings that change afterwards are not
        // reflected here.
        if(signInFlowLiveData == null) {
            signInFlowLiveData = new MutableLiveData<>();
            getSignInFlowData();
        }
        return signInFlowLiveData;
    }

    /**
     * Requires signInFlowLiveData to exist already; its only caller creates it first. postValue
     * hands the value to the main thread, so observers receive it asynchronously rather than
     * during this call.
     */
    private void getSignInFlowData(){
        Drawable[] signInButtonCompoundDrawables = getSignInButtonCompoundDrawables();

        final String helpUrl = siteSettingsFusedDataManager.getHelpUrl();
        final String privacyUrl = siteSettingsFusedDataManager.getPrivacyPolicyUrl();
        final String privacyText = getApplication().getResources().getString(R.string.dalbenex_privacy_policy);
        final String termsUrl = siteSettingsFusedDataManager.getTermsOfUseUrl();
        final String termsText = getApplication().getResources().getString(R.string.dalbenex_terms_of_use);

        final boolean shouldFacebookBeEnabled = siteSettingsFusedDataManager.isFacebookEnabled();

        // The third argument is passed as null, while the privacy and terms entries get their
        // display text from string resources.
        signInFlowLiveData.postValue(new SignInFlowData(
                signInButtonCompoundDrawables,
                helpUrl,
                null,
                "help_url_tag",
                privacyUrl,
                privacyText,
                "privacy_url__tag",
                termsUrl,
                termsText,
                "terms_url_tag",
                shouldFacebookBeEnabled));
    }

    /**
     * Always returns four slots. When fingerprint is disabled, all four are null. When it is
     * enabled, slot 0 holds the transparent fingerprint icon, slot 2 holds the fingerprint icon,
     * and slots 1 and 3 stay null.
     */
    @NonNull
    @VisibleForTesting
    Drawable[] getSignInButtonCompoundDrawables() {
        final Drawable[] compoundDrawables;

        if(!biometricManager.isFingerprintFeatureEnabled()) {
            compoundDrawables = new Drawable[]{null, null, null, null};
        } else {
            // Each drawable is loaded from resources only on first need and then reused, so
            // repeated calls return the same Drawable instances.
            if (fingerPrintIcon == null) {
                fingerPrintIcon = getApplication().getDrawable(R.drawable.dalbenex_ic_finger_print);
            }

            if (fingerPrintTransparentIcon == null) {
                fingerPrintTransparentIcon = getApplication().getDrawable(R.drawable.dalbenex_ic_fingerprint_transparent);
            }

            compoundDrawables = new Drawable[]{fingerPrintTransparentIcon, null, fingerPrintIcon, null};
        }
        return compoundDrawables;
    }

    /**
     * Not cached: each call asks the manager again, so it reflects the current sign-in state.
     */
    public User getUser(){
        return userFusedDataManager.getSignedInUser();
    }
}

package com.dalbenex.android_dalbenex_sdk3.managers;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

/**
 * This is a seam to offer hosting apps to inject their own facebook sign in logic.
 */
public interface FacebookSignInManagerSdkInhouseLink {
    void doFacebookSignIn(final AppCompatActivity activity, final FacebookSignInCallbackInterface callback);
    void doFacebookSignOut();
    /**
     * FacebookSignInWrapper forwards its onActivityResult arguments here unchanged.
     */
    void onActivityResult(final int requestCode, final int resultCode, final Intent data);
}

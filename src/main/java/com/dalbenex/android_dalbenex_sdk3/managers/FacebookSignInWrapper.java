/*
 * Forwards sign-in, sign-out and activity results to one sign-in link that the host app registers
 * in a static field. Until registerHostApp is called with a non-null link, each call returns
 * silently and does nothing.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import android.content.Intent;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BaseDalbenexActivity;

/**
 * Static wrapper that forwards sign in calls to the link registered by the host app
 */
public class FacebookSignInWrapper {
    private static final String TAG = "FacebookSignInWrapper";

    private static FacebookSignInManagerSdkInhouseLink facebookSignInManagerSdkInhouseLink;

    public static void registerHostApp(final FacebookSignInManagerSdkInhouseLink link) {
        facebookSignInManagerSdkInhouseLink = link;
    }

    /**
     * The BaseDalbenexActivity is passed straight into a parameter typed AppCompatActivity, so it
     * must be an AppCompatActivity; the callback gets its result only from the host's
     * implementation.
     */
    public static void doFacebookSignIn(final BaseDalbenexActivity activity, final FacebookSignInCallbackInterface callback) {
        if (facebookSignInManagerSdkInhouseLink == null) {
            return;
        }
        facebookSignInManagerSdkInhouseLink.doFacebookSignIn(activity, callback);
    }

    public static void doFacebookSignOut() {
        if (facebookSignInManagerSdkInhouseLink == null) {
            return;
        }
        facebookSignInManagerSdkInhouseLink.doFacebookSignOut();
    }

    /**
     * Passes the request code, result code and intent to the link unchanged.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (facebookSignInManagerSdkInhouseLink == null) {
            return;
        }
        facebookSignInManagerSdkInhouseLink.onActivityResult(requestCode, resultCode, data);
    }
}

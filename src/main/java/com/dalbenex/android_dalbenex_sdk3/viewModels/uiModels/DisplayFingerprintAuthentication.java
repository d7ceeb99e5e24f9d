/*
 * Carries the result of one fingerprint check for display: a status code, an icon, a message, a
 * color value and an action string, all fixed at construction and read back through getters.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import android.graphics.drawable.Drawable;
import android.support.annotation.IdRes;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A model object containing display elements for a {@link android.databinding.DataBindingComponent DataBinding} fingerprint authentication view
 *
 */
public class DisplayFingerprintAuthentication {

    /**
     * The IntDef has source retention, so only tooling checks that callers pass SUCCESS (2) or
     * FAILURE (1). At runtime status is a plain int, and any value is stored.
     */
    @IntDef({Status.SUCCESS, Status.FAILURE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status{
        int SUCCESS = 2;
        int FAILURE = 1;
    }

    private int status;
    private Drawable authenticationIcon;
    private String authenticationMessage;
    @IdRes private int messageColor;
    private String action;

    public DisplayFingerprintAuthentication(@Status int status, Drawable authenticationIcon, String authenticationMessage, @IdRes int messageColor, String action) {
        this.status = status;
        this.authenticationIcon = authenticationIcon;
        this.authenticationMessage = authenticationMessage;
        this.messageColor = messageColor;
        this.action = action;
    }

    public int getStatus() {
        return status;
    }

    public Drawable getAuthenticationIcon() {
        return authenticationIcon;
    }

    public String getAuthenticationMessage() {
        return authenticationMessage;
    }

    public String getAction() {
        return action;
    }

    public int getMessageColor(){
        return messageColor;
    }
}

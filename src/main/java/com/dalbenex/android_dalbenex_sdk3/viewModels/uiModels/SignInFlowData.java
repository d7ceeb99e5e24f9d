/*
 * Bundles what the sign-in screen needs for its links and buttons: compound drawables for the
 * sign-in button, a URL, dialog title and tag for each of the help, privacy and terms links, and a
 * Facebook flag. Every field is final and set once in the constructor, with no setters.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import android.graphics.drawable.Drawable;

public class SignInFlowData {

    /**
     * The array is stored and returned as the same reference. If a caller changes its elements
     * after construction, those changes show through the getter.
     */
    private final Drawable[] signInButtonCompoundDrawables;

    /**
     * Each link uses the same triple of URL, dialog title and tag that SignInFlowNavigation
     * carries, so one triple can fill one SignInFlowNavigation.
     */
    private final String helpUrlString;
    private final String helpDialogTitle;
    private final String helpTag;

    private final String privacyUrlString;
    private final String privacyDialogTitle;
    private final String privacyUrlTag;

    private final String termsUrlString;
    private final String termsDialogTitle;
    private final String termsUrlTag;

    private final boolean facebookEnabled;

    /**
     * All eleven parameters are positional. The nine strings come in help, privacy, terms order,
     * each as URL, title, tag, and swapping two of them still compiles without complaint.
     */
    public SignInFlowData(Drawable[] signInButtonCompoundDrawables,
                          String helpUrlString,
                          String helpDialogTitle,
                          String helpTag,
                          String privacyUrlString,
                          String privacyDialogTitle,
                          String privacyUrlTag,
                          String termsUrlString,
                          String termsDialogTitle,
                          String termsUrlTag,
                          boolean facebookEnabled) {
        this.signInButtonCompoundDrawables = signInButtonCompoundDrawables;
        this.helpUrlString = helpUrlString;
        this.helpDialogTitle = helpDialogTitle;
        this.helpTag = helpTag;
        this.privacyUrlString = privacyUrlString;
        this.privacyDialogTitle = privacyDialogTitle;
        this.privacyUrlTag = privacyUrlTag;
        this.termsUrlString = termsUrlString;
        this.termsDialogTitle = termsDialogTitle;
        this.termsUrlTag = termsUrlTag;
        this.facebookEnabled = facebookEnabled;
    }

    public Drawable[] getSignInButtonCompoundDrawables() {
        return signInButtonCompoundDrawables;
    }

    public String getHelpUrlString() {
        return helpUrlString;
    }

    public String getHelpDialogTitle() {
        return helpDialogTitle;
    }

    public String getHelpTag() {
        return helpTag;
    }

    public String getPrivacyUrlString() {
        return privacyUrlString;
    }

    public String getPrivacyDialogTitle() {
        return privacyDialogTitle;
    }

    public String getPrivacyUrlTag() {
        return privacyUrlTag;
    }

    public String getTermsUrlString() {
        return termsUrlString;
    }

    public String getTermsDialogTitle() {
        return termsDialogTitle;
    }

    public String getTermsUrlTag() {
        return termsUrlTag;
    }

    public boolean isFacebookEnabled() {
        return facebookEnabled;
    }
}

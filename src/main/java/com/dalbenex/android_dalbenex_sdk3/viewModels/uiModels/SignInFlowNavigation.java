/*
 * Describes one navigation out of the sign-in flow: the URL, dialog title and tag to open, plus a
 * SignInFlowNavigationState naming which of the help, privacy or terms destinations it is.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

public class SignInFlowNavigation {

    private String urlString;
    private String dialogTitle;
    private String urlTag;
    private SignInFlowNavigationState navigationState;

    /**
     * Values are set only here and there are no setters, so each navigation event takes a new
     * instance.
     */
    public SignInFlowNavigation(String urlString, String dialogTitle, String urlTag, SignInFlowNavigationState navigationState) {
        this.urlString = urlString;
        this.dialogTitle = dialogTitle;
        this.urlTag = urlTag;
        this.navigationState = navigationState;
    }

    public String getUrlString() {
        return urlString;
    }

    public String getDialogTitle() {
        return dialogTitle;
    }

    public String getUrlTag() {
        return urlTag;
    }

    public SignInFlowNavigationState getNavigationState() {
        return navigationState;
    }

    public enum SignInFlowNavigationState {
        HELP,
        PRIVACY,
        TERMS
    }
}

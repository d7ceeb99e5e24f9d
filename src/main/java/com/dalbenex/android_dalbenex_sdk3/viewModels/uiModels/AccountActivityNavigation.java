/*
 * Describes one navigation step from the account screen: an optional URL, dialog title and tag,
 * plus a required state that says which destination was chosen.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import android.support.annotation.Nullable;

public class AccountActivityNavigation {
    private String urlString;
    private String dialogTitle;
    private String urlTag;
    private AccountNavigationState accountNavigationState;

    /**
     * Only the state is expected to be set; SIGN_OUT, for example, may arrive with all three
     * strings null.
     */
    public AccountActivityNavigation(@Nullable String urlString, @Nullable String dialogTitle, @Nullable String urlTag, AccountNavigationState accountNavigationState) {
        this.urlString = urlString;
        this.dialogTitle = dialogTitle;
        this.accountNavigationState = accountNavigationState;
        this.urlTag = urlTag;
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

    public AccountNavigationState getAccountNavigationState() {
        return accountNavigationState;
    }

    /**
     * Each constant names one account-screen destination that a caller switches on.
     */
    public enum AccountNavigationState {
        HELP,
        PRIVACY,
        TERMS,
        SIGN_OUT
    }
}

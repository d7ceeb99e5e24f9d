/*
 * Holds seven text fields and a loyalty state string as a persistent model built on
 * DalbenexPersistentModel. Every field is a plain String read and written through getters and
 * setters with no checks, so any of them may be null. The nested LoyaltyState annotation type
 * groups the string constants for loyaltyState.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Unique;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LoyaltyLayout extends DalbenexPersistentModel {

    private String balanceModuleText;
    private String infoModuleText;
    private String linkedSiteModuleText;
    private String messagingModuleText;
    private String messagingModuleActionButtonText;
    private String messagingModuleActionButtonUrl;
    private String phoneNumber;


    @Unique
    private String loyaltyState;

    /**
     * Leaves every field null.
     */
    public LoyaltyLayout() {

    }

    public String getBalanceModuleText() {
        return balanceModuleText;
    }

    public void setBalanceModuleText(String balanceModuleText) {
        this.balanceModuleText = balanceModuleText;
    }

    public String getInfoModuleText() {
        return infoModuleText;
    }

    public void setInfoModuleText(String infoModuleText) {
        this.infoModuleText = infoModuleText;
    }

    public String getLinkedSiteModuleText() {
        return linkedSiteModuleText;
    }

    public void setLinkedSiteModuleText(String linkedSiteModuleText) {
        this.linkedSiteModuleText = linkedSiteModuleText;
    }

    public String getMessagingModuleText() {
        return messagingModuleText;
    }

    public void setMessagingModuleText(String messagingModuleText) {
        this.messagingModuleText = messagingModuleText;
    }

    public String getMessagingModuleActionButtonText() {
        return messagingModuleActionButtonText;
    }

    public void setMessagingModuleActionButtonText(String messagingModuleActionButtonText) {
        this.messagingModuleActionButtonText = messagingModuleActionButtonText;
    }

    public String getMessagingModuleActionButtonUrl() {
        return messagingModuleActionButtonUrl;
    }

    public void setMessagingModuleActionButtonUrl(String messagingModuleActionButtonUrl) {
        this.messagingModuleActionButtonUrl = messagingModuleActionButtonUrl;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getLoyaltyState() {
        return loyaltyState;
    }

    public void setLoyaltyState(String loyaltyState) {
        this.loyaltyState = loyaltyState;
    }

    /**
     * With SOURCE retention the annotation type is dropped at compile time and cannot be read by
     * reflection at runtime. Its String fields are compile-time constants, so code that uses them
     * gets the text inlined. Any equality check against them is case-sensitive: "Linked" does not
     * match "linked".
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoyaltyState {
        public static final String UNENROLLED = "Unenrolled";
        public static final String JUST_ENROLLED = "JustEnrolled";
        public static final String INVITE_TO_LINK = "InviteToLink";
        public static final String INVITED_TO_LINK = "InvitedToLink";
        public static final String JUST_LINKED = "JustLinked";
        public static final String LINKED = "Linked";
        public static final String INVALID_LINKING_TOKEN = "InvalidLinkingToken";
    }
}

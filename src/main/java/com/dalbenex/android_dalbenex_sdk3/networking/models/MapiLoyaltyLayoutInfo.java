/*
 * Holds display text and one link URL for the loyalty screen modules, filled by Gson from JSON
 * whose keys are the strings in the nested Fields class. Each field maps to one key through
 * @SerializedName, and the getters and setters only read and write their field. Any key missing
 * from the response leaves its field null.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiLoyaltyLayoutInfo extends BaseNetworkingModel {

    /**
     * An annotation value must be a compile-time constant, and the static final String literals in
     * Fields are constants. The outer class may read them even though they are private to the
     * nested class.
     */
    @SerializedName(MapiLoyaltyLayoutInfo.Fields.BALANCE_MODULE_COPY)
    protected String balanceModuleCopy;

    @SerializedName(MapiLoyaltyLayoutInfo.Fields.INFO_MODULE_COPY)
    protected String infoModuleCopy;

    @SerializedName(MapiLoyaltyLayoutInfo.Fields.LINKED_SITES_MODULE_COPY)
    protected String linkedSitesModuleCopy;

    @SerializedName(MapiLoyaltyLayoutInfo.Fields.MESSAGING_MODULE_CALL_TO_ACTION_COPY)
    protected String messagingModuleCallToActionCopy;

    /**
     * The JSON key ends in an uppercase "URL", unlike the field name, so a rename must keep the
     * key spelled exactly as it appears in the JSON.
     */
    @SerializedName(MapiLoyaltyLayoutInfo.Fields.MESSAGING_MODULE_CALL_TO_ACTION_URL)
    protected String messagingModuleCallToActionUrl;

    @SerializedName(MapiLoyaltyLayoutInfo.Fields.MESSAGING_MODULE_COPY)
    protected String messagingModuleCopy;

    public String getBalanceModuleCopy() {
        return balanceModuleCopy;
    }

    public void setBalanceModuleCopy(String balanceModuleCopy) {
        this.balanceModuleCopy = balanceModuleCopy;
    }

    public String getInfoModuleCopy() {
        return infoModuleCopy;
    }

    public void setInfoModuleCopy(String infoModuleCopy) {
        this.infoModuleCopy = infoModuleCopy;
    }

    public String getLinkedSitesModuleCopy() {
        return linkedSitesModuleCopy;
    }

    public void setLinkedSitesModuleCopy(String linkedSitesModuleCopy) {
        this.linkedSitesModuleCopy = linkedSitesModuleCopy;
    }

    public String getMessagingModuleCallToActionCopy() {
        return messagingModuleCallToActionCopy;
    }

    public void setMessagingModuleCallToActionCopy(String messagingModuleCallToActionCopy) {
        this.messagingModuleCallToActionCopy = messagingModuleCallToActionCopy;
    }

    public String getMessagingModuleCallToActionUrl() {
        return messagingModuleCallToActionUrl;
    }

    public void setMessagingModuleCallToActionUrl(String messagingModuleCallToActionUrl) {
        this.messagingModuleCallToActionUrl = messagingModuleCallToActionUrl;
    }

    public String getMessagingModuleCopy() {
        return messagingModuleCopy;
    }

    public void setMessagingModuleCopy(String messagingModuleCopy) {
        this.messagingModuleCopy = messagingModuleCopy;
    }

    /**
     * Keeps all key names in one place. Because the constants are private, only code inside this
     * top-level class can use them, even where Fields itself is visible.
     */
    protected static class Fields {

        private static final String BALANCE_MODULE_COPY = "BalanceModuleCopy";
        private static final String INFO_MODULE_COPY = "InfoModuleCopy";
        private static final String LINKED_SITES_MODULE_COPY = "LinkedSitesModuleCopy";
        private static final String MESSAGING_MODULE_CALL_TO_ACTION_COPY = "MessagingModuleCallToActionCopy";
        private static final String MESSAGING_MODULE_CALL_TO_ACTION_URL = "MessagingModuleCallToActionURL";
        private static final String MESSAGING_MODULE_COPY = "MessagingModuleCopy";
    }
}

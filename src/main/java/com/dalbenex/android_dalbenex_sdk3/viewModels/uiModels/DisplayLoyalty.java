/*
 * Collects the text and data a loyalty page shows: a state string, five styled text blocks, a
 * balance string and the list of linked sites. Values are set once in the constructor and read
 * through getters. The five Spanned getters are marked @Nullable, so views binding them must
 * handle a missing block.
 */
package com.dalbenex.android_dalbenex_sdk3.viewModels.uiModels;

import android.support.annotation.Nullable;
import android.text.Spanned;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.UserLinkedSite;

import java.util.List;

/**
 * Model for loyalty page view
 *
 */
public class DisplayLoyalty {


    private final String loyaltyState;
    /**
     * Spanned keeps styling such as links or bold runs from whatever built the text.
     */
    private final Spanned messagingModuleText;
    private final Spanned balanceModuleText;
    private final Spanned linkedSitesModuleText;
    private final Spanned infoModuleText;
    private final Spanned buttonText;
    private final String fanCashBalanceText;

    /**
     * Stored by reference, so changes to the caller's list appear through getLinkedSites.
     */
    private final List<UserLinkedSite> linkedSites;

    /**
     * infoModuleText comes before balanceModuleText here, unlike the field order. All five text
     * blocks are Spanned, so a misplaced argument compiles and shows the wrong block.
     */
    public DisplayLoyalty(String loyaltyState, Spanned messagingModuleText, Spanned infoModuleText, Spanned balanceModuleText, Spanned linkedSitesModuleText, Spanned buttonText, String fanCashBalanceText, List<UserLinkedSite> linkedSites) {
        this.loyaltyState = loyaltyState;
        this.messagingModuleText = messagingModuleText;
        this.balanceModuleText = balanceModuleText;
        this.linkedSitesModuleText = linkedSitesModuleText;
        this.infoModuleText = infoModuleText;
        this.buttonText = buttonText;
        this.fanCashBalanceText = fanCashBalanceText;
        this.linkedSites = linkedSites;
    }

    public String getLoyaltyState() {
        return loyaltyState;
    }

    @Nullable
    public Spanned getMessagingModuleText() {
        return messagingModuleText;
    }

    @Nullable
    public Spanned getInfoModuleText() {
        return infoModuleText;
    }

    @Nullable
    public Spanned getBalanceModuleText() {
        return balanceModuleText;
    }

    @Nullable
    public Spanned getLinkedSitesModuleText() {
        return linkedSitesModuleText;
    }

    @Nullable
    public Spanned getButtonText() {
        return buttonText;
    }

    public String getFanCashBalanceText() {
        return fanCashBalanceText;
    }

    public List<UserLinkedSite> getLinkedSites() {
        return linkedSites;
    }
}

/*
 * Describes one card as a list of VisaCheckoutCardArt entries plus its last four digits, filled in
 * from JSON by Gson.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VisaCheckoutCardInfo extends BaseNetworkingModel {

    @SerializedName(Fields.CARD_ART)
    private List<VisaCheckoutCardArt> cardArtList;
    @SerializedName(Fields.LAST_FOUR_DIGITS)
    private int lastFourDigits;

    public List<VisaCheckoutCardArt> getCardArtList() {
        return cardArtList;
    }

    public void setCardArtList(List<VisaCheckoutCardArt> cardArtList) {
        this.cardArtList = cardArtList;
    }

    public int getLastFourDigits() {
        return lastFourDigits;
    }

    public void setLastFourDigits(int lastFourDigits) {
        this.lastFourDigits = lastFourDigits;
    }

    private static abstract class Fields {

        private static final String CARD_ART = "CardArt";
        private static final String LAST_FOUR_DIGITS = "LastFourDigits";

    }

}

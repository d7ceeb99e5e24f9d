/*
 * Holds a loyalty summary as Gson reads it: an enrollment status string and two lists of plain
 * strings, each mapped from the JSON key named in Fields. Absent keys leave the fields null. The
 * list getters hand back the same list object the setters stored.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
* Model class for Loyalty Summary
*/

public class MapiLoyaltySummary extends BaseNetworkingModel {

    @SerializedName(MapiLoyaltySummary.Fields.ENROLLMENT_STATUS)
    protected String enrollmentStatus;

    /**
     * Gson builds this list from a JSON array of strings and leaves it null when the key is
     * absent.
     */
    @SerializedName(MapiLoyaltySummary.Fields.LIST_OF_LINKED_SITES)
    protected List<String> linkedSites;

    @SerializedName(MapiLoyaltySummary.Fields.LIST_OF_LOYALTY_ACCOUNT_META_DATA)
    protected List<String> loyaltyMetadata;

    public String getEnrollmentStatus() {
        return enrollmentStatus;
    }

    public void setEnrollmentStatus(String enrollmentStatus) {
        this.enrollmentStatus = enrollmentStatus;
    }

    public List<String> getLinkedSites() {
        return linkedSites;
    }

    public void setLinkedSites(List<String> linkedSites) {
        this.linkedSites = linkedSites;
    }

    public List<String> getLoyaltyMetadata() {
        return loyaltyMetadata;
    }

    public void setLoyaltyMetadata(List<String> loyaltyMetadata) {
        this.loyaltyMetadata = loyaltyMetadata;
    }

    private static final class Fields {
        static final String ENROLLMENT_STATUS = "EnrollmentStatus";
        static final String LIST_OF_LINKED_SITES = "LinkedSites";
        static final String LIST_OF_LOYALTY_ACCOUNT_META_DATA = "ListOfLoyaltyAccountMetaData";
    }

}

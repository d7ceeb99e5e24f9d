/*
 * Holds seven MapiLoyaltyLayoutInfo entries, each under its own JSON key, such as "Unenrolled",
 * "Linked" or "JustEnrolled". Gson fills them and each has a getter and setter. The class does not
 * choose among them. Any entry missing from the payload stays null, so a caller that picks one by
 * state must null-check it.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

public class MapiLoyaltyLayout extends BaseNetworkingModel
{
    /**
     * Public, unlike the Fields classes of the other models, so code outside this class can refer
     * to these key strings.
     */
    public static class Fields
    {
        public static final String UNENROLLED = "Unenrolled";
        public static final String LINKED = "Linked";
        public static final String INVITED_TO_LINK = "InvitedToLink";
        public static final String INVALID_LINKING_TOKEN = "InvalidLinkingToken";
        public static final String JUST_ENROLLED = "JustEnrolled";
        public static final String JUST_LINKED = "JustLinked";
        public static final String INVITE_TO_LINK = "InviteToLink";
    }

    @SerializedName(Fields.UNENROLLED)
    protected MapiLoyaltyLayoutInfo unenrolled;

    @SerializedName(Fields.LINKED)
    protected MapiLoyaltyLayoutInfo linked;

    /**
     * "InvitedToLink" and "InviteToLink" are separate keys bound to separate fields; mixing up the
     * two constants would swap which entry each getter returns.
     */
    @SerializedName(Fields.INVITED_TO_LINK)
    protected MapiLoyaltyLayoutInfo invitedToLink;

    @SerializedName(Fields.INVALID_LINKING_TOKEN)
    protected MapiLoyaltyLayoutInfo invalidLinkingToken;

    @SerializedName(Fields.JUST_ENROLLED)
    protected MapiLoyaltyLayoutInfo justEnrolled;

    @SerializedName(Fields.JUST_LINKED)
    protected MapiLoyaltyLayoutInfo justLinked;

    @SerializedName(Fields.INVITE_TO_LINK)
    protected MapiLoyaltyLayoutInfo inviteToLink;

    /**
     * The getters and setters are ordered alphabetically, not in field order.
     */
    public MapiLoyaltyLayoutInfo getInvalidLinkingToken()
    {
        return invalidLinkingToken;
    }

    public void setInvalidLinkingToken(MapiLoyaltyLayoutInfo invalidLinkingToken)
    {
        this.invalidLinkingToken = invalidLinkingToken;
    }

    public MapiLoyaltyLayoutInfo getInviteToLink()
    {
        return inviteToLink;
    }

    public void setInviteToLink(MapiLoyaltyLayoutInfo inviteToLink)
    {
        this.inviteToLink = inviteToLink;
    }

    public MapiLoyaltyLayoutInfo getInvitedToLink()
    {
        return invitedToLink;
    }

    public void setInvitedToLink(MapiLoyaltyLayoutInfo invitedToLink)
    {
        this.invitedToLink = invitedToLink;
    }

    public MapiLoyaltyLayoutInfo getJustEnrolled()
    {
        return justEnrolled;
    }

    public void setJustEnrolled(MapiLoyaltyLayoutInfo justEnrolled)
    {
        this.justEnrolled = justEnrolled;
    }

    public MapiLoyaltyLayoutInfo getJustLinked()
    {
        return justLinked;
    }

    public void setJustLinked(MapiLoyaltyLayoutInfo justLinked)
    {
        this.justLinked = justLinked;
    }

    public MapiLoyaltyLayoutInfo getLinked()
    {
        return linked;
    }

    public void setLinked(MapiLoyaltyLayoutInfo linked)
    {
        this.linked = linked;
    }

    public MapiLoyaltyLayoutInfo getUnenrolled()
    {
        return unenrolled;
    }

    public void setUnenrolled(MapiLoyaltyLayoutInfo unenrolled)
    {
        this.unenrolled = unenrolled;
    }
}

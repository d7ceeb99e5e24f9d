/*
 * Holds one kill switch node read from the Firebase Realtime Database. Each node key is matched to
 * the property of the same name through the getters and setters. FirebaseManager treats the switch
 * as on only when isActive is the string "true". It uses the other fields for the dialog's title,
 * message and button label, and for the page the button opens.
 */
package com.dalbenex.shared.inhouse.dalbenexThirdPartyManagers;

/**
 * Firebase database model describing the kill switch state
 */

public class KillSwitchFirebaseDatabaseModel
{
    private String alertTitle;
    private String buttonText;
    private String causeDescription;
    private String isActive;
    private String mobileWebUrl;

    @SuppressWarnings("unused")
    // Needed for Firebase
    private KillSwitchFirebaseDatabaseModel()
    {
    }

    /**
     * Sets every field as given, without checks, so any of them may be null.
     */
    public KillSwitchFirebaseDatabaseModel(final String alertTitle, final String buttonText, final String causeDescription, final String isActive, final String mobileWebUrl)
    {
        this.alertTitle = alertTitle;
        this.buttonText = buttonText;
        this.causeDescription = causeDescription;
        this.isActive = isActive;
        this.mobileWebUrl = mobileWebUrl;
    }


    public String getAlertTitle()
    {
        return alertTitle;
    }

    public void setAlertTitle(final String alertTitle)
    {
        this.alertTitle = alertTitle;
    }

    public String getButtonText()
    {
        return buttonText;
    }

    public void setButtonText(final String buttonText)
    {
        this.buttonText = buttonText;
    }

    public String getCauseDescription()
    {
        return causeDescription;
    }

    public void setCauseDescription(final String causeDescription)
    {
        this.causeDescription = causeDescription;
    }

    public String getIsActive()
    {
        return isActive;
    }

    public void setIsActive(final String isActive)
    {
        this.isActive = isActive;
    }

    public String getMobileWebUrl()
    {
        return mobileWebUrl;
    }

    public void setMobileWebUrl(final String mobileWebUrl)
    {
        this.mobileWebUrl = mobileWebUrl;
    }

}

/*
 * Holds one set of site-wide settings as a persistent model: account links, search settings,
 * cart-reminder text, and free-shipping, fan-cash, discount and promotion flags and texts. Almost
 * every accessor reads or writes one field unchanged. Only getLogosEnabled,
 * getAbandonCartNotificationMessage and getOmnitureAccount replace a null with a default.
 * getStyleSettings fills its @Ignore list on first use from StyleSetting.listAll. Flags declared
 * as Boolean stay null until set, while those declared as boolean read false until set, so callers
 * must handle the two groups differently.
 */
package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.annotation.Ignore;

import java.math.BigDecimal;
import java.util.List;

public class SiteSettings extends DalbenexPersistentModel {

    /**
     * These three URLs have no setters of their own; they are written only together, through
     * setAccountUrls.
     */
    private String helpUrl;
    private String privacyPolicyUrl;
    private String termsOfUseUrl;
    /**
     * Boolean rather than boolean, so null means never set; getLogosEnabled turns that null into
     * false.
     */
    private Boolean logosEnabled;
    private String autoSuggestAccountId;
    private String autosuggestAuthorizationKey;
    private String autosuggestEnvironment;
    private String paymentOptions;
    private String abandonCartNotificationMessage;
    /**
     * Kept as a String and never parsed here, so any caller that needs a number must convert it
     * and handle null or non-numeric text itself.
     */
    private String abandonCartNotificationAlarmTriggerDelayDuration;
    private Boolean facebookEnabled;
    private String mobileAppName;
    private String userCurrency;
    /**
     * Its accessors are named setOmnitureAccount and getOmnitureAccount, without the Rsid suffix,
     * and the getter supplies a fixed fallback when this is null.
     */
    private String omnitureAccountRsid;
    private String storeName;

    /**
     * Filled lazily by getStyleSettings and replaced by setStyleSettings; no other method here
     * touches it.
     */
    @Ignore
    private List<StyleSetting> styleSettings;

    /**
     * The free-shipping settings mix types: the three show flags are primitive and read false
     * until set, while includeCartTotalForFreeShipThreshold and freeShippingMessageEnabled are
     * Boolean and can be null.
     */
    private String freeShipMessagePDP;
    private String freeShipMessageCart;
    private boolean showFreeShipMessageOnProductList;
    private boolean showFreeShipMessageOnCart;
    private boolean showFreeShipMessageOnPdp;
    private String freeShipCoupon;
    /**
     * Null until set; nothing here supplies a default amount, so callers comparing cart totals
     * against it must check for null first.
     */
    private BigDecimal freeShipThreshold;
    private Boolean includeCartTotalForFreeShipThreshold;
    private Boolean freeShippingMessageEnabled;

    /**
     * All fan-cash flags are primitive, so they have no unset state and read false until a setter
     * runs.
     */
    private boolean fanCashEnabled;
    private boolean fanCashLoginHandlingEnabled;
    private boolean fanCashRegisterHandlingEnabled;
    private boolean fanCashPageTitleEnabled;
    private boolean fanCashMessageForLoginEnabled;
    private boolean fanCashMessageForRegisterEnabled;
    private boolean fanCashMessageForCheckoutEnabled;

    private String derivedExclusionsCouponCode;
    /**
     * Reads 0 until set, and the setter takes any int without a range check, so a value such as
     * 150 or -5 is stored as given.
     */
    private int derivedExclusionsPercentOff;
    /**
     * The field name starts with "is", but the accessors are isDerivedExclusionsPercentOffEnabled
     * and setDerivedExclusionsPercentOffEnabled; any rename must keep the two in step.
     */
    private boolean isDerivedExclusionsPercentOffEnabled;

    private String buyMoreSaveMoreBannerText;
    private boolean enableBuyMoreSaveMore;
    /**
     * Same naming as above: the field is isGtgtEnabled, with accessors isGtgtEnabled and
     * setGtgtEnabled.
     */
    private boolean isGtgtEnabled;
    private String gtgtSuccessMessageTop;
    private String gtgtSuccessMessageBottom;
    private String gtgtIneligibleProductMessage;
    private String gtgtBadgeText;
    /**
     * A raw String that is never parsed here; its format is whatever the setter was given.
     */
    private String gtgtEndDate;
    private String gtgtTermsAndExclusionsUrl;

    /**
     * Stored and returned by reference, and null until set.
     */
    private List<Integer> shipDetailIdsFor365DayReturn;

    /**
     * Leaves every field at its Java default: null for object and Boolean fields, false for
     * boolean, and 0 for the int.
     */
    public SiteSettings(){}

    // accessors

    public void setAccountUrls(String helpUrl, String privacyPolicyUrl, String termsOfUseUrl) {
        // Each argument is assigned as given, so passing null for one URL clears it while the
        // other two are still replaced.
        this.helpUrl = helpUrl;
        this.privacyPolicyUrl = privacyPolicyUrl;
        this.termsOfUseUrl = termsOfUseUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    public Boolean getLogosEnabled() {

        // Never returns null: both null and false give false, and only a stored true gives true.
        return (logosEnabled == null) ? false : logosEnabled;
    }

    public void setLogosEnabled(Boolean logosEnabled) {
        this.logosEnabled = logosEnabled;
    }

    public String getAutoSuggestAccountId() {
        return autoSuggestAccountId;
    }

    public void setAutoSuggestAccountId(String autoSuggestAccountId) {
        this.autoSuggestAccountId = autoSuggestAccountId;
    }

    public String getAutosuggestAuthorizationKey() {
        return autosuggestAuthorizationKey;
    }

    public void setAutosuggestAuthorizationKey(String autosuggestAuthorizationKey) {
        this.autosuggestAuthorizationKey = autosuggestAuthorizationKey;
    }

    public void setPaymentOptions(String paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public String getPaymentOptions() {
        return paymentOptions;
    }

    public void setAbandonCartNotificationMessage(String abandonCartNotificationMessage) {
        this.abandonCartNotificationMessage = abandonCartNotificationMessage;
    }

    public String getAbandonCartNotificationMessage() {
        // Returns an empty string when unset, so callers can display the result or call isEmpty
        // without a null check.
        return abandonCartNotificationMessage == null ? "" : abandonCartNotificationMessage;
    }

    public String getAbandonCartNotificationAlarmTriggerDelayDuration() {
        return abandonCartNotificationAlarmTriggerDelayDuration;
    }

    public void setAbandonCartNotificationAlarmTriggerDelayDuration(String abandonCartNotificationAlarmTriggerDelayDuration) {
        this.abandonCartNotificationAlarmTriggerDelayDuration =
                abandonCartNotificationAlarmTriggerDelayDuration;
    }

    public String getAutosuggestEnvironment() {
        return autosuggestEnvironment;
    }

    public void setAutosuggestEnvironment(String autosuggestEnvironment) {
        this.autosuggestEnvironment = autosuggestEnvironment;
    }

    public void setFacebookEnabled(Boolean facebookEnabled) {
        this.facebookEnabled = facebookEnabled;
    }

    public Boolean getFacebookEnabled() {
        // Unlike getLogosEnabled, this has no default and returns null when unset; unboxing it to
        // boolean then needs a null check.
        return this.facebookEnabled;
    }

    public String getMobileAppName() {
        return mobileAppName;
    }

    public void setMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
    }

    public String getUserCurrency() {
        return userCurrency;
    }

    public void setUserCurrency(String userCurrency) {
        this.userCurrency = userCurrency;
    }

    public void setOmnitureAccount(String omnitureAccountRsid) { this.omnitureAccountRsid = omnitureAccountRsid; }

    public String getOmnitureAccount() {
        // Only null triggers the fallback; an empty string that was set is returned as it is.
        if (omnitureAccountRsid == null) {
            return "fanmobileappdev";
        } else {
            return omnitureAccountRsid;
        }
    }

    public List<StyleSetting> getStyleSettings() {
        // Only null triggers the load, so an empty list, whether loaded or set, is kept and not
        // queried again. Calling setStyleSettings(null) makes the next call reload from
        // StyleSetting.listAll.
        if (styleSettings == null) {
            styleSettings = StyleSetting.listAll(StyleSetting.class);
        }

        return styleSettings;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setStyleSettings(List<StyleSetting> styleSettings) {
        this.styleSettings = styleSettings;
    }

    public String getFreeShipCoupon() {
        return freeShipCoupon;
    }

    public void setFreeShipCoupon(String freeShipCoupon) {
        this.freeShipCoupon = freeShipCoupon;
    }

    public BigDecimal getFreeShipThreshold() {
        // May be null when unset.
        return freeShipThreshold;
    }

    public void setFreeShipThreshold(BigDecimal freeShipThreshold) {
        this.freeShipThreshold = freeShipThreshold;
    }

    public Boolean getIncludeCartTotalForFreeShipThreshold() {
        // May return null; there is no false default here.
        return includeCartTotalForFreeShipThreshold;
    }

    public void setIncludeCartTotalForFreeShipThreshold(Boolean includeCartTotalForFreeShipThreshold) {
        this.includeCartTotalForFreeShipThreshold = includeCartTotalForFreeShipThreshold;
    }

    public String getFreeShipMessagePDP() {
        return freeShipMessagePDP;
    }

    public void setFreeShipMessagePDP(String freeShipMessagePDP) {
        this.freeShipMessagePDP = freeShipMessagePDP;
    }

    public String getFreeShipMessageCart() {
        return freeShipMessageCart;
    }

    public void setFreeShipMessageCart(String freeShipMessageCart) {
        this.freeShipMessageCart = freeShipMessageCart;
    }

    public boolean getShowFreeShipMessageOnProductList() {
        return showFreeShipMessageOnProductList;
    }

    public void setShowFreeShipMessageOnProductList(boolean showFreeShipMessageOnProductList) {
        this.showFreeShipMessageOnProductList = showFreeShipMessageOnProductList;
    }

    public boolean getShowFreeShipMessageOnCart() {
        return showFreeShipMessageOnCart;
    }

    public void setShowFreeShipMessageOnCart(boolean showFreeShipMessageOnCart) {
        this.showFreeShipMessageOnCart = showFreeShipMessageOnCart;
    }

    public boolean getShowFreeShipMessageOnPdp() {
        return showFreeShipMessageOnPdp;
    }

    public void setShowFreeShipMessageOnPdp(boolean showFreeShipMessageOnPdp) {
        this.showFreeShipMessageOnPdp = showFreeShipMessageOnPdp;
    }

    public Boolean getFreeShippingMessageEnabled() {
        // May return null; there is no false default here.
        return freeShippingMessageEnabled;
    }

    public void setFreeShippingMessageEnabled(Boolean freeShippingMessageEnabled) {
        this.freeShippingMessageEnabled = freeShippingMessageEnabled;
    }

    public boolean getFanCashEnabled() {
        return fanCashEnabled;
    }

    public void setFanCashEnabled(boolean fanCashEnabled) {
        this.fanCashEnabled = fanCashEnabled;
    }

    public boolean isFanCashLoginHandlingEnabled() {
        return fanCashLoginHandlingEnabled;
    }

    public void setFanCashLoginHandlingEnabled(boolean fanCashLoginHandlingEnabled) {
        this.fanCashLoginHandlingEnabled = fanCashLoginHandlingEnabled;
    }

    public boolean isFanCashRegisterHandlingEnabled() {
        return fanCashRegisterHandlingEnabled;
    }

    public void setFanCashRegisterHandlingEnabled(boolean fanCashRegisterHandlingEnabled) {
        this.fanCashRegisterHandlingEnabled = fanCashRegisterHandlingEnabled;
    }

    public boolean isFanCashPageTitleEnabled() {
        return fanCashPageTitleEnabled;
    }

    public void setFanCashPageTitleEnabled(boolean fanCashPageTitleEnabled) {
        this.fanCashPageTitleEnabled = fanCashPageTitleEnabled;
    }

    public boolean isFanCashMessageForLoginEnabled() {
        return fanCashMessageForLoginEnabled;
    }

    public void setFanCashMessageForLoginEnabled(boolean fanCashMessageForLoginEnabled) {
        this.fanCashMessageForLoginEnabled = fanCashMessageForLoginEnabled;
    }

    public boolean isFanCashMessageForRegisterEnabled() {
        return fanCashMessageForRegisterEnabled;
    }

    public void setFanCashMessageForRegisterEnabled(boolean fanCashMessageForRegisterEnabled) {
        this.fanCashMessageForRegisterEnabled = fanCashMessageForRegisterEnabled;
    }

    public boolean isFanCashMessageForCheckoutEnabled() {
        return fanCashMessageForCheckoutEnabled;
    }

    public void setFanCashMessageForCheckoutEnabled(boolean fanCashMessageForCheckoutEnabled) {
        this.fanCashMessageForCheckoutEnabled = fanCashMessageForCheckoutEnabled;
    }

    public boolean isDerivedExclusionsPercentOffEnabled() {
        return isDerivedExclusionsPercentOffEnabled;
    }

    public void setDerivedExclusionsPercentOffEnabled(boolean derivedExclusionsPercentOffEnabled) {
        // Writes the field named isDerivedExclusionsPercentOffEnabled.
        isDerivedExclusionsPercentOffEnabled = derivedExclusionsPercentOffEnabled;
    }

    public String getDerivedExclusionsCouponCode() {
        return derivedExclusionsCouponCode;
    }

    public void setDerivedExclusionsCouponCode(String derivedExclusionsCouponCode) {
        this.derivedExclusionsCouponCode = derivedExclusionsCouponCode;
    }

    public int getDerivedExclusionsPercentOff() {
        return derivedExclusionsPercentOff;
    }

    public void setDerivedExclusionsPercentOff(int derivedExclusionsPercentOff) {
        this.derivedExclusionsPercentOff = derivedExclusionsPercentOff;
    }

    public boolean isEnableBuyMoreSaveMore() {
        return enableBuyMoreSaveMore;
    }

    public void setEnableBuyMoreSaveMore(boolean enableBuyMoreSaveMore) {
        this.enableBuyMoreSaveMore = enableBuyMoreSaveMore;
    }

    public String getBuyMoreSaveMoreBannerText() {
        return buyMoreSaveMoreBannerText;
    }

    public void setBuyMoreSaveMoreBannerText(String buyMoreSaveMoreBannerText) {
        this.buyMoreSaveMoreBannerText = buyMoreSaveMoreBannerText;
    }

    public List<Integer> getShipDetailIdsFor365DayReturn() {
        // Returns the stored list itself, not a copy, so changes a caller makes to it change this
        // object's value; null when never set.
        return shipDetailIdsFor365DayReturn;
    }

    public void setShipDetailIdsFor365DayReturn(List<Integer> shipDetailIdsFor365DayReturn) {
        // Keeps the caller's list reference, so later edits to that list show through this object.
        this.shipDetailIdsFor365DayReturn = shipDetailIdsFor365DayReturn;
    }

    public String getGtgtBadgeText() {
        return gtgtBadgeText;
    }

    public void setGtgtBadgeText(String gtgtBadgeText) {
        this.gtgtBadgeText = gtgtBadgeText;
    }

    public String getGtgtIneligibleProductMessage() {
        return gtgtIneligibleProductMessage;
    }

    public void setGtgtIneligibleProductMessage(String gtgtIneligibleProductMessage) {
        this.gtgtIneligibleProductMessage = gtgtIneligibleProductMessage;
    }

    public boolean isGtgtEnabled() {
        return isGtgtEnabled;
    }

    public void setGtgtEnabled(boolean gtgtEnabled) {
        // Writes the field named isGtgtEnabled.
        isGtgtEnabled = gtgtEnabled;
    }

    public String getGtgtTermsAndExclusionsUrl() {
        return gtgtTermsAndExclusionsUrl;
    }

    public void setGtgtTermsAndExclusionsUrl(String gtgtTermsAndExclusionsUrl) {
        this.gtgtTermsAndExclusionsUrl = gtgtTermsAndExclusionsUrl;
    }

    public String getGtgtEndDate() {
        return gtgtEndDate;
    }

    public void setGtgtEndDate(String gtgtEndDate) {
        this.gtgtEndDate = gtgtEndDate;
    }

    public String getGtgtSuccessMessageBottom() {
        return gtgtSuccessMessageBottom;
    }

    public void setGtgtSuccessMessageBottom(String gtgtSuccessMessageBottom) {
        this.gtgtSuccessMessageBottom = gtgtSuccessMessageBottom;
    }

    public String getGtgtSuccessMessageTop() {
        return gtgtSuccessMessageTop;
    }

    public void setGtgtSuccessMessageTop(String gtgtSuccessMessageTop) {
        this.gtgtSuccessMessageTop = gtgtSuccessMessageTop;
    }
}

/*
 * Holds site-wide settings that arrive as JSON; Gson maps them onto these fields by matching each
 * @SerializedName key, taken from a constant in the nested Fields class. Because the key is the
 * constant and not the Java field name, a field can be renamed without changing the wire format.
 * Changing a constant changes the key used both when parsing and when the object is serialized
 * back. The class has no logic beyond accessors: Gson fills the fields, callers read them through
 * getters, and setters overwrite them. A few Boolean getters turn a missing value into false, and
 * several flags are primitive boolean, so they read false when their key is absent; the other
 * wrapper and object fields stay null when their key is missing.
 */
package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Fields are protected, so subclasses in other packages can read them directly, and the JSON keys
 * still come from Fields. Gson rejects a class hierarchy in which two fields resolve to the same
 * JSON name, so a subclass must not annotate a new field with a key already used here.
 */
public class MapiSiteSettings extends BaseNetworkingModel {
    /**
     * A wrapper Integer rather than int, so a response without this key leaves null instead of 0,
     * and callers can tell "not sent" apart from a real value.
     */
    @SerializedName(Fields.SITE_ID)
    protected Integer siteID;
    /**
     * The capitalised field name has no effect on parsing; only the constant's key does.
     */
    @SerializedName(Fields.API_VERSION)
    protected String APIVersion;

    /**
     * Each document (terms, FAQ, help, privacy) has a URL field and an HTML field, filled
     * independently. Nothing in this class chooses between them or requires either one to be
     * present.
     */
    @SerializedName(Fields.TERMS_OF_USE_URL)
    protected String termsOfUseUrl;
    @SerializedName(Fields.TERMS_OF_USE_HTML)
    protected String termsOfUseHtml;

    @SerializedName(Fields.FAQ_URL)
    protected String faqUrl;
    @SerializedName(Fields.FAQ_HTML)
    protected String faqHtml;

    @SerializedName(Fields.HELP_URL)
    protected String helpUrl;
    @SerializedName(Fields.HELP_HTML)
    protected String helpHtml;

    @SerializedName(Fields.PRIVACY_POLICY_URL)
    protected String privacyPolicyUrl;
    @SerializedName(Fields.PRIVACY_POLICY_HTML)
    protected String privacyPolicyHtml;

    /**
     * The abandoned-cart values are plain strings as received, and this class does not validate
     * them.
     */
    @SerializedName(Fields.ABANDONED_CART_TRACKING_CODE)
    protected String abandonedCartTrackingCode;
    /**
     * Kept as a raw string: nothing here parses it into a number or a time unit. A caller that
     * needs a duration must convert it, and must handle null or non-numeric text itself.
     */
    @SerializedName(Fields.ABANDON_CART_NOTIFICATION_DURATION)
    protected String abandonCartNotificationDuration;
    @SerializedName(Fields.ABANDON_CART_NOTIFICATION_MESSAGE)
    protected String abandonCartNotificationMessage;

    /**
     * These four flags, together with fanCashEnabled and globalTypeAheadEnabled, are wrapper
     * Booleans whose getters map null to false. Reading the field directly skips that default and
     * can yield null.
     */
    @SerializedName(Fields.LOGOS_ENABLED)
    protected Boolean logosEnabled;
    @SerializedName(Fields.RATING_ENABLED)
    protected Boolean ratingEnabled;
    @SerializedName(Fields.FACEBOOK_ENABLED)
    protected Boolean facebookEnabled;
    @SerializedName(Fields.FAVORITING_ENABLED)
    protected Boolean favoritingEnabled;

    /**
     * Unlike the flags above, its getter returns the raw field. A missing key gives null, and
     * unboxing that null in a condition throws NullPointerException.
     */
    @SerializedName(Fields.ENABLE_REVIEWS)
    protected Boolean enableReviews;
    @SerializedName(Fields.OMNITURE_S_ACCOUNT)
    protected String omnitureSAccount;

    /**
     * The four autosuggest strings are stored exactly as received and are not checked against each
     * other. Any of them can be null when its key is absent.
     */
    @SerializedName(Fields.AUTOSUGGEST_ACCOUNT_ID)
    protected String autoSuggestAccountId;
    @SerializedName(Fields.AUTOSUGGEST_AUTHORIZATION_KEY)
    protected String autosuggestAuthorizationKey;
    @SerializedName(Fields.AUTOSUGGEST_ENVIRONMENT)
    protected String autosuggestEnvironment;
    @SerializedName(Fields.AUTOSUGGEST_SEARCH_CONTRACT_NAME)
    protected String autosuggestSearchContractName;

    @SerializedName(Fields.FAN_CASH_ENABLED)
    protected Boolean fanCashEnabled;
    @SerializedName(Fields.FAN_CASH_SYNONYM)
    protected String fanCashSynonym;
    /**
     * Gson builds one MapiStyleSetting per JSON array element. The list is null when the key is
     * missing and empty when the array is empty, so callers need to handle both.
     */
    @SerializedName(Fields.STYLES)
    protected List<MapiStyleSetting> mapiStyleSettings;

    @SerializedName(Fields.ENABLE_SAVED_CREDIT_CARDS)
    protected Boolean enableSavedCreditCards;
    @SerializedName(Fields.ENABLE_SOCIAL_SIGN_ON)
    protected Boolean enableSocialSignOn;
    /**
     * Its JSON key is the shorter form in MAX_ALLOWED_SAVED_CREDIT_CARDS, so search by the
     * constant rather than by the field name. It is a wrapper, so the value is null when absent,
     * and no upper or lower bound is enforced here.
     */
    @SerializedName(Fields.MAX_ALLOWED_SAVED_CREDIT_CARDS)
    protected Integer maxAllowedSavedCreditCards;

    /**
     * The endpoint is a string as sent. Its flag is read through isGlobalTypeAheadEnabled, which
     * reports false when the key is missing.
     */
    @SerializedName(Fields.TYPE_AHEAD_ENDPOINT_URL)
    protected String typeAheadEndpointURL;
    @SerializedName(Fields.GLOBAL_TYPE_AHEAD_ENABLED)
    protected Boolean globalTypeAheadEnabled;
    /**
     * Both opt-in values are strings rather than Booleans, so whatever text the server sends is
     * passed through unchanged.
     */
    @SerializedName(Fields.EMAIL_OPT_IN)
    protected String emailOptIn;
    @SerializedName(Fields.PARTNER_OPT_IN)
    protected String partnerOptIn;
    @SerializedName(Fields.ANDROID_DIALOG_TITLE)
    protected String androidDialogTitle;
    @SerializedName(Fields.ANDROID_DIALOG_BODY)
    protected String androidDialogBody;
    @SerializedName(Fields.ANDROID_DIALOG_BUTTON)
    protected String androidDialogButton;
    /**
     * Stored as text, so this class does no version comparison. Any check against the running
     * app's version, including how parts such as "2.10" and "2.9" compare, is left to the caller.
     */
    @SerializedName(Fields.ANDROID_MINIMUM_SUPPORTED_VERSION)
    protected String androidMinimumSupportedVersion;
    @SerializedName(Fields.ANDROID_CHECK_UPDATE)
    protected Boolean androidCheckUpdate;
    @SerializedName(Fields.ANDROID_PATH)
    protected String androidPath;
    /**
     * A list of version strings kept in the server's order, with no deduplication. It is null when
     * the key is missing.
     */
    @SerializedName(Fields.ANDROID_VERSIONS_TO_UPDATE)
    protected List<String> androidVersionsToUpdate;
    /**
     * Each list element is a whole JSON string; nothing here splits it into single characters or
     * checks its length.
     */
    @SerializedName(Fields.CHARACTERS_NOT_ALLOWED_IN_JERSEY_NAME)
    protected List<String> charactersNotAllowedInJerseyName;
    @SerializedName(Fields.SMART_EXCLUSIONS_TOOLTIP_MESSAGE)
    protected String smartExclusionsTooltipMessage;
    @SerializedName(Fields.COLLEGE_HEADER_LABEL)
    protected String collegeHeaderLabel;
    @SerializedName(Fields.NUMBER_OF_TOP_COLLEGE_TEAMS)
    protected Integer numberOfTopCollegeTeams;
    @SerializedName(Fields.SHOP_HEADER_VALUE)
    protected String shopHeaderValue;
    /**
     * A nested JSON object that Gson parses into its own model type. It is null when the key is
     * absent.
     */
    @SerializedName(Fields.HOT_MARKET)
    protected MapiHotMarket hotMarket;
    @SerializedName(Fields.CUSTOMER_SERVICE_PHONE_NUMBER)
    protected String customerServicePhoneNumber;

    /**
     * Annotation attributes must be compile-time constants, which is why each key is a static
     * final String literal. The class is protected static, so subclasses can reuse these keys for
     * their own annotations.
     */
    @SuppressWarnings("unused")
    protected static class Fields {

        public static final String SITE_ID = "SiteID";
        public static final String API_VERSION = "APIVersion";
        public static final String TERMS_OF_USE_URL = "TermsOfUseUrl";
        public static final String TERMS_OF_USE_HTML = "TermsOfUseHtml";
        public static final String FAQ_URL = "FaqUrl";
        public static final String FAQ_HTML = "FaqHTML";
        public static final String PRIVACY_POLICY_URL = "PrivacyPolicyUrl";
        public static final String PRIVACY_POLICY_HTML = "PrivacyPolicyHTML";
        public static final String ABANDONED_CART_TRACKING_CODE = "AbandonedCartTrackingCode";
        public static final String ABANDON_CART_NOTIFICATION_DURATION = "AbandonCartNotificationDuration";
        public static final String ABANDON_CART_NOTIFICATION_MESSAGE = "AbandonCartNotificationMessage";
        public static final String HELP_URL = "HelpUrl";
        public static final String HELP_HTML = "HelpHTML";

        public static final String LOGOS_ENABLED = "LogosEnabled";

        public static final String RATING_ENABLED = "RatingEnabled";

        public static final String FACEBOOK_ENABLED = "FacebookEnabled";

        /**
         * The JSON key differs in spelling from the constant and field names; only the string
         * literal is matched against the response.
         */
        public static final String FAVORITING_ENABLED = "FavoriteEnabled";

        public static final String OMNITURE_S_ACCOUNT = "OmnitureSAccount";

        public static final String ENABLE_REVIEWS = "EnableReviews";

        public static final String AUTOSUGGEST_ACCOUNT_ID = "AutosuggestAccountID";
        public static final String AUTOSUGGEST_AUTHORIZATION_KEY = "AutosuggestAuthorizationKey";
        public static final String AUTOSUGGEST_ENVIRONMENT = "AutosuggestEnvironment";
        public static final String AUTOSUGGEST_SEARCH_CONTRACT_NAME = "AutosuggestSearchContractName";
        public static final String TYPE_AHEAD_ENDPOINT_URL = "TypeAheadEndpointURL";
        public static final String GLOBAL_TYPE_AHEAD_ENABLED = "GlobalTypeAheadEnabled";

        public static final String ENABLE_SAVED_CREDIT_CARDS = "EnableSavedCreditCards";
        public static final String ENABLE_SOCIAL_SIGN_ON = "EnableSocialSignOn";
        /**
         * The key here is the shorter string, not the constant's name. Changing this literal
         * changes the JSON key the maxAllowedSavedCreditCards field is read from.
         */
        public static final String MAX_ALLOWED_SAVED_CREDIT_CARDS = "MaxAllowedSavedCards";
        public static final String EMAIL_OPT_IN = "EmailOptIn";
        public static final String PARTNER_OPT_IN = "PartnerOptIn";

        public static final String FAN_CASH_ENABLED = "FanCashEnabled";
        public static final String STYLES = "Styles";
        public static final String FAN_CASH_SYNONYM = "FanCashSynonym";

        public static final String ANDROID_DIALOG_TITLE = "AndroidDialogTitle";
        public static final String ANDROID_DIALOG_BODY = "AndroidDialogBody";
        public static final String ANDROID_DIALOG_BUTTON = "AndroidDialogButton";
        public static final String ANDROID_MINIMUM_SUPPORTED_VERSION = "AndroidMinimumSupportedVersion";
        public static final String ANDROID_CHECK_UPDATE = "AndroidCheckUpdate";
        public static final String ANDROID_PATH = "AndroidPath";
        public static final String ANDROID_VERSIONS_TO_UPDATE = "AndroidVersionsToUpdate";

        public static final String CHARACTERS_NOT_ALLOWED_IN_JERSEY_NAME = "CharactersNotAllowedInJerseyName";
        /**
         * The key is the literal string, whose wording differs from the constant's name.
         */
        public static final String SMART_EXCLUSIONS_TOOLTIP_MESSAGE = "SmartExclusionToolTipMessage";

        public static final String COLLEGE_HEADER_LABEL = "CollegeHeaderLabel";
        public static final String NUMBER_OF_TOP_COLLEGE_TEAMS = "NumberOfTopCollegeTeams";

        public static final String SHOP_HEADER_VALUE = "ShopHeaderValue";
        public static final String HOT_MARKET = "HotMarket";

        /**
         * The fields for this and the keys below are declared in the "Other Fields" region at the
         * end of the class. Gson does not depend on declaration order, so their position has no
         * effect.
         */
        public static final String GUEST_CHECKOUT_PREFERRED = "GuestCheckoutPreferred";

        public static final String STORE_NAME = "StoreName";

        public static final String CUSTOMER_SERVICE_PHONE_NUMBER = "CustomerServicePhoneNumber";
        public static final String PAYMENT_OPTIONS = "PaymentOptions";

        public static final String MOBILE_APP_NAME = "MobileAppName";

        /**
         * The key is SaveForLater, while the field is savedForLaterEnabled and the accessors are
         * isSaveForLaterEnabled and setSaveForLaterEnabled.
         */
        public static final String SAVE_FOR_LATER_ENABLED = "SaveForLater";

        /**
         * These nine free-shipping keys each feed one field in the "Other Fields" region. The
         * names differ between key, constant and field, so follow the constant when tracing a
         * value.
         */
        public static final String ENABLE_FREE_SHIP_BANNER_ON_BROWSE = "EnableFreeShippingBannerOnBrowse";
        public static final String ENABLE_FREE_SHIP_MESSAGE_ON_PDP = "EnableFreeShippingCouponOnPDP";
        public static final String ENABLE_FREE_SHIP_MESSAGE_ON_CART = "EnableFreeShippingCouponOnCart";
        public static final String FREE_SHIPPING_COUPON = "FreeShippingCoupon";
        public static final String FREE_SHIPPING_COUPON_THRESHOLD = "FreeShippingCouponThreshold";
        public static final String FREE_SHIPPING_BANNER_THRESHOLD_USES_CART_TOTAL = "FreeShippingBannerThresholdUsesCartTotal";
        public static final String FREE_SHIPPING_COUPON_MESSAGE_HTML_TEMPLATE_ON_PDP = "FreeShippingCouponMessageHtmlTemplateOnPDP";
        public static final String FREE_SHIPPING_COUPON_MESSAGE_HTML_TEMPLATE_ON_CART = "FreeShippingCouponMessageHtmlTemplateOnCart";
        public static final String FREE_SHIPPING_BANNER_ENABLED = "FreeShippingBannerEnabled";

        /**
         * These seven fancash keys feed primitive boolean fields. Each reads false whenever its
         * key is missing from the response.
         */
        public static final String IS_SHARED_FANCASH_LOGIN_HANDLING_ENABLED = "IsSharedFancashLoginHandlingEnabled";
        public static final String IS_SHARED_FANCASH_REGISTER_HANDLING_ENABLED = "IsSharedFancashRegisterHandlingEnabled";
        public static final String IS_ACCOUNT_FANCASH_RENDERED_BY_ENROLLMENT_STATUS = "IsAccountFancashRenderedByEnrollmentStatus";
        public static final String IS_SHARED_FANCASH_LOGIN_COPY_ENABLED = "IsSharedFancashLoginCopyEnabled";
        public static final String IS_CHECKOUT_OPTIONS_SHARED_FANCASH_COPY_ENABLED = "IsCheckoutOptionsSharedFancashCopyEnabled";
        public static final String IS_SHARED_FANCASH_REGISTER_COPY_ENABLED = "IsSharedFancashRegisterCopyEnabled";
        public static final String IS_MY_FANCASH_PAGE_TILE_ENABLED = "IsMyFancashPageTileEnabled";

        /**
         * These four generic-looking keys are looked up at the top level of the same JSON object
         * as every other setting. They fill the derivedExclusions fields and the BMSM flag.
         */
        public static final String IS_PERCENT_OFF = "IsPercentOff";
        public static final String COUPON_CODE = "CouponCode";
        public static final String PERCENT_OFF = "PercentOff";
        public static final String IS_BMSM = "IsBMSM";

        /**
         * These keys fill the gtgt fields, the 365-day-return ship detail id list, and the two
         * price prefix texts declared at the end of the class.
         */
        public static final String GTGT_BADGE_TEXT = "GtgtBadgeText";
        public static final String GTGT_INELIGIBLE_PRODUCT_MESSAGE = "GtgtIneligibleProductMessage";
        public static final String IS_GTGT_ENABLED = "IsGtgtEnabled";
        public static final String GTGT_TERMS_AND_EXCLUSIONS_URL = "GtgtTermsAndExclusionsLink";
        public static final String GTGT_SHIP_DETAILS = "GtgtShipDetails";
        public static final String SHIP_DETAIL_IDS_FOR_365_DAY_RETURN = "ShipDetailIdsFor365DayReturn";
        public static final String CLEARANCE_PREFIX_TEXT = "ClearancePrefixText";
        public static final String AMOUNT_SAVED_PREFIX_TEXT = "AmountSavedPrefixText";
    }

    // region Getters and Setters
    public String getAbandonCartNotificationDuration() {
        // Returns the raw string, so the value is null when the response lacked the key.
        return abandonCartNotificationDuration;
    }

    public void setAbandonCartNotificationDuration(String abandonCartNotificationDuration) {
        this.abandonCartNotificationDuration = abandonCartNotificationDuration;
    }

    public String getAbandonCartNotificationMessage() {
        return abandonCartNotificationMessage;
    }

    public void setAbandonCartNotificationMessage(String abandonCartNotificationMessage) {
        this.abandonCartNotificationMessage = abandonCartNotificationMessage;
    }

    public String getAbandonedCartTrackingCode() {
        return abandonedCartTrackingCode;
    }

    public void setAbandonedCartTrackingCode(String abandonedCartTrackingCode) {
        this.abandonedCartTrackingCode = abandonedCartTrackingCode;
    }

    public String getAmountSavedPrefixText() {
        // The field is declared near the end of the class; methods can refer to fields declared
        // later, so the position does not matter.
        return amountSavedPrefixText;
    }

    public void setAmountSavedPrefixText(String amountSavedPrefixText) {
        this.amountSavedPrefixText = amountSavedPrefixText;
    }

    public Boolean getAndroidCheckUpdate() {
        // A wrapper Boolean returned as is, so null means the key was absent.
        return androidCheckUpdate;
    }

    public void setAndroidCheckUpdate(Boolean androidCheckUpdate) {
        this.androidCheckUpdate = androidCheckUpdate;
    }

    public String getAndroidDialogBody() {
        return androidDialogBody;
    }

    public void setAndroidDialogBody(String androidDialogBody) {
        this.androidDialogBody = androidDialogBody;
    }

    public String getAndroidDialogButton() {
        return androidDialogButton;
    }

    public void setAndroidDialogButton(String androidDialogButton) {
        this.androidDialogButton = androidDialogButton;
    }

    public String getAndroidDialogTitle() {
        return androidDialogTitle;
    }

    public void setAndroidDialogTitle(String androidDialogTitle) {
        this.androidDialogTitle = androidDialogTitle;
    }

    public String getAndroidMinimumSupportedVersion() {
        // Returns the stored text unchanged; compare it against the running app's version with the
        // caller's own rules.
        return androidMinimumSupportedVersion;
    }

    public void setAndroidMinimumSupportedVersion(String androidMinimumSupportedVersion) {
        this.androidMinimumSupportedVersion = androidMinimumSupportedVersion;
    }

    public String getAndroidPath() {
        return androidPath;
    }

    public void setAndroidPath(String androidPath) {
        this.androidPath = androidPath;
    }

    public List<String> getAndroidVersionsToUpdate() {
        // Returns the stored list itself, not a copy, so changes made through the returned list
        // are visible to later readers of this object.
        return androidVersionsToUpdate;
    }

    public void setAndroidVersionsToUpdate(List<String> androidVersionsToUpdate) {
        this.androidVersionsToUpdate = androidVersionsToUpdate;
    }

    public String getAPIVersion() {
        return APIVersion;
    }

    public void setAPIVersion(String APIVersion) {
        this.APIVersion = APIVersion;
    }

    public List<String> getCharactersNotAllowedInJerseyName() {
        // Also returns the stored list itself, so a caller that edits it changes the shared
        // settings.
        return charactersNotAllowedInJerseyName;
    }

    public void setCharactersNotAllowedInJerseyName(List<String> charactersNotAllowedInJerseyName) {
        this.charactersNotAllowedInJerseyName = charactersNotAllowedInJerseyName;
    }

    public String getClearancePrefixText() {
        return clearancePrefixText;
    }

    public void setClearancePrefixText(String clearancePrefixText) {
        this.clearancePrefixText = clearancePrefixText;
    }

    public String getCollegeHeaderLabel() {
        return collegeHeaderLabel;
    }

    public void setCollegeHeaderLabel(String collegeHeaderLabel) {
        this.collegeHeaderLabel = collegeHeaderLabel;
    }

    public String getCustomerServicePhoneNumber() {
        return customerServicePhoneNumber;
    }

    public void setCustomerServicePhoneNumber(String customerServicePhoneNumber) {
        this.customerServicePhoneNumber = customerServicePhoneNumber;
    }

    public Boolean getEnableReviews() {
        return enableReviews;
    }

    public void setEnableReviews(Boolean enableReviews) {
        this.enableReviews = enableReviews;
    }

    public Boolean getEnableSavedCreditCards() {
        return enableSavedCreditCards;
    }

    public void setEnableSavedCreditCards(Boolean enableSavedCreditCards) {
        this.enableSavedCreditCards = enableSavedCreditCards;
    }

    public Boolean getEnableSocialSignOn() {
        return enableSocialSignOn;
    }

    public void setEnableSocialSignOn(Boolean enableSocialSignOn) {
        this.enableSocialSignOn = enableSocialSignOn;
    }

    public String getFanCashSynonym() {
        return fanCashSynonym;
    }

    public void setFanCashSynonym(String fanCashSynonym) {
        this.fanCashSynonym = fanCashSynonym;
    }

    public String getFaqHtml() {
        return faqHtml;
    }

    public void setFaqHtml(String faqHtml) {
        this.faqHtml = faqHtml;
    }

    public String getFaqUrl() {
        return faqUrl;
    }

    public void setFaqUrl(String faqUrl) {
        this.faqUrl = faqUrl;
    }

    public String getHelpHtml() {
        return helpHtml;
    }

    public void setHelpHtml(String helpHtml) {
        this.helpHtml = helpHtml;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public MapiHotMarket getHotMarket() {
        // Returns the nested object that Gson created, or null.
        return hotMarket;
    }

    public void setHotMarket(MapiHotMarket hotMarket) {
        this.hotMarket = hotMarket;
    }

    public Integer getMaxAllowedSavedCreditCards() {
        // Returns null when the key was absent, so unboxing the result into int without a check
        // throws NullPointerException.
        return maxAllowedSavedCreditCards;
    }

    public void setMaxAllowedSavedCreditCards(Integer maxAllowedSavedCreditCards) {
        this.maxAllowedSavedCreditCards = maxAllowedSavedCreditCards;
    }

    public Integer getNumberOfTopCollegeTeams() {
        return numberOfTopCollegeTeams;
    }

    public void setNumberOfTopCollegeTeams(Integer numberOfTopCollegeTeams) {
        this.numberOfTopCollegeTeams = numberOfTopCollegeTeams;
    }

    public String getPrivacyPolicyHtml() {
        return privacyPolicyHtml;
    }

    public void setPrivacyPolicyHtml(String privacyPolicyHtml) {
        this.privacyPolicyHtml = privacyPolicyHtml;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public void setPrivacyPolicyUrl(String privacyPolicyUrl) {
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getShopHeaderValue() {
        return shopHeaderValue;
    }

    public void setShopHeaderValue(String shopHeaderValue) {
        this.shopHeaderValue = shopHeaderValue;
    }

    public Integer getSiteID() {
        return siteID;
    }

    public void setSiteID(Integer siteID) {
        this.siteID = siteID;
    }

    public String getTermsOfUseHtml() {
        return termsOfUseHtml;
    }

    public void setTermsOfUseHtml(String termsOfUseHtml) {
        this.termsOfUseHtml = termsOfUseHtml;
    }

    public String getTermsOfUseUrl() {
        return termsOfUseUrl;
    }

    public void setTermsOfUseUrl(String termsOfUseUrl) {
        this.termsOfUseUrl = termsOfUseUrl;
    }

    public Boolean getFanCashEnabled() {
        // Maps a missing or JSON-null value to false. For example, a response without
        // FanCashEnabled leaves the field null, and this method returns false; "FanCashEnabled":
        // true returns true. The declared return type is Boolean, but the result is never null.
        return (fanCashEnabled == null ? false : fanCashEnabled);
    }

    public void setFanCashEnabled(Boolean fanCashEnabled) {
        this.fanCashEnabled = fanCashEnabled;
    }

    public Boolean getLogosEnabled() {
        // Same null-to-false rule as getFanCashEnabled, so callers can unbox the result without a
        // null check.
        return (logosEnabled == null ? false : logosEnabled);
    }

    public void setLogosEnabled(Boolean logosEnabled) {
        this.logosEnabled = logosEnabled;
    }

    public Boolean getRatingEnabled() {
        // Null becomes false; an explicit JSON false and a missing key therefore look the same to
        // callers.
        return (ratingEnabled == null ? false : ratingEnabled);
    }

    public void setRatingEnabled(Boolean ratingEnabled) {
        this.ratingEnabled = ratingEnabled;
    }

    public Boolean getFacebookEnabled() {
        // Null becomes false, as with the other flag getters in this group.
        return (facebookEnabled == null ? false : facebookEnabled);
    }

    public void setFacebookEnabled(Boolean facebookEnabled) {
        this.facebookEnabled = facebookEnabled;
    }

    public Boolean getFavoritingEnabled() {
        // Null becomes false; the value comes from the FavoriteEnabled key.
        return (favoritingEnabled == null ? false : favoritingEnabled);
    }

    public void setFavoritingEnabled(Boolean favoritingEnabled) {
        this.favoritingEnabled = favoritingEnabled;
    }

    public String getOmnitureSAccount() {
        return omnitureSAccount;
    }

    public void setOmnitureSAccount(String omnitureSAccount) {
        this.omnitureSAccount = omnitureSAccount;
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

    public String getAutosuggestEnvironment() {
        return autosuggestEnvironment;
    }

    public void setAutosuggestEnvironment(String autosuggestEnvironment) {
        this.autosuggestEnvironment = autosuggestEnvironment;
    }

    public String getAutosuggestSearchContractName() {
        return autosuggestSearchContractName;
    }

    public void setAutosuggestSearchContractName(String autosuggestSearchContractName) {
        this.autosuggestSearchContractName = autosuggestSearchContractName;
    }

    public String getTypeAheadEndpointURL() {
        return typeAheadEndpointURL;
    }

    public void setTypeAheadEndpointURL(String typeAheadEndpointURL) {
        this.typeAheadEndpointURL = typeAheadEndpointURL;
    }

    public Boolean isGlobalTypeAheadEnabled() {
        // Uses the same null-to-false rule as the get-prefixed flag getters, despite its is-
        // prefix.
        return (globalTypeAheadEnabled == null ? false : globalTypeAheadEnabled);
    }

    public void setGlobalTypeAheadEnabled(Boolean globalTypeAheadEnabled) {
        this.globalTypeAheadEnabled = globalTypeAheadEnabled;
    }

    public String getEmailOptIn() {
        return emailOptIn;
    }

    public void setEmailOptIn(String emailOptIn) {
        this.emailOptIn = emailOptIn;
    }

    public String getPartnerOptIn() {
        return partnerOptIn;
    }

    public List<MapiStyleSetting> getMapiStyleSettings() {
        // Returns the stored list or null. An empty JSON array gives an empty list rather than
        // null.
        return mapiStyleSettings;
    }

    public void setMapiStyleSettings(List<MapiStyleSetting> mapiStyleSettings) {
        this.mapiStyleSettings = mapiStyleSettings;
    }

    public void setPartnerOptIn(String partnerOptIn) {
        this.partnerOptIn = partnerOptIn;
    }

    public Boolean getGuestCheckoutPreferred() {
        // Returns the raw wrapper, so it gives null rather than false when the key is missing.
        // Check for null before unboxing.
        return guestCheckoutPreferred;
    }

    public void setGuestCheckoutPreferred(Boolean guestCheckoutPreferred) {
        this.guestCheckoutPreferred = guestCheckoutPreferred;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public List<String> getPaymentOptions() {
        // Returns the stored list itself, or null when PaymentOptions was absent.
        return paymentOptions;
    }

    public void setPaymentOptions(List<String> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public void setMobileAppName(String mobileAppName) {
        this.mobileAppName = mobileAppName;
    }

    public String getMobileAppName() {
        return mobileAppName;
    }

    public Boolean isSaveForLaterEnabled() {
        // Despite the is- prefix, this returns a Boolean that can be null; it does not apply the
        // null-to-false rule used for the flags above.
        return savedForLaterEnabled;
    }

    public void setSaveForLaterEnabled(Boolean savedForLaterEnabled) {
        this.savedForLaterEnabled = savedForLaterEnabled;
    }

    public Boolean getEnableFreeShipBannerOnBrowse() {
        return enableFreeShipBannerOnBrowse;
    }

    public void setEnableFreeShipBannerOnBrowse(Boolean enableFreeShipBannerOnBrowse) {
        this.enableFreeShipBannerOnBrowse = enableFreeShipBannerOnBrowse;
    }

    public Boolean getEnbableFreeShipMessageOnPDP() {
        // The method and field names are used as they stand; the value comes from the
        // EnableFreeShippingCouponOnPDP key.
        return enbableFreeShipMessageOnPDP;
    }

    public void setEnbableFreeShipMessageOnPDP(Boolean enbableFreeShipMessageOnPDP) {
        this.enbableFreeShipMessageOnPDP = enbableFreeShipMessageOnPDP;
    }

    public Boolean getEnableFreeshipMessageOnCart() {
        // The value comes from EnableFreeShippingCouponOnCart and can be null.
        return enableFreeshipMessageOnCart;
    }

    public void setEnableFreeshipMessageOnCart(Boolean enableFreeshipMessageOnCart) {
        this.enableFreeshipMessageOnCart = enableFreeshipMessageOnCart;
    }

    public String getFreeShipCoupon() {
        // The coupon text is read from the FreeShippingCoupon key and not checked.
        return freeShipCoupon;
    }

    public void setFreeShipCoupon(String freeShipCoupon) {
        this.freeShipCoupon = freeShipCoupon;
    }

    public Double getFreeShipThreshold() {
        // The value comes from FreeShippingCouponThreshold. A JSON number such as 49.5 is stored
        // as 49.5, and a missing key gives null, so unbox only after a null check.
        return freeShipThreshold;
    }

    public void setFreeShipThreshold(Double freeShipThreshold) {
        this.freeShipThreshold = freeShipThreshold;
    }

    public Boolean getIncludeCartTotalForFreeShipThreshold() {
        // The value comes from FreeShippingBannerThresholdUsesCartTotal, so it relates to the
        // banner key even though the accessor mentions the free-ship threshold.
        return includeCartTotalForFreeShipThreshold;
    }

    public void setIncludeCartTotalForFreeShipThreshold(Boolean includeCartTotalForFreeShipThreshold) {
        this.includeCartTotalForFreeShipThreshold = includeCartTotalForFreeShipThreshold;
    }

    public String getFreeShipMessagePDP() {
        // This holds an HTML template string from the server; nothing here fills in placeholders
        // or escapes it.
        return freeShipMessagePDP;
    }

    public void setFreeShipMessagePDP(String freeShipMessagePDP) {
        this.freeShipMessagePDP = freeShipMessagePDP;
    }

    public String getFreeShipMessageCart() {
        // This is the cart template, kept separate from the product-page one above and also
        // returned unprocessed.
        return freeShipMessageCart;
    }

    public void setFreeShipMessageCart(String freeShipMessageCart) {
        this.freeShipMessageCart = freeShipMessageCart;
    }

    public Boolean getFreeShippingBannerEnabled() {
        // The banner flag is stored apart from enableFreeShipBannerOnBrowse, and this class does
        // not combine the two.
        return freeShippingBannerEnabled;
    }

    public void setFreeShippingBannerEnabled(Boolean freeShippingBannerEnabled) {
        this.freeShippingBannerEnabled = freeShippingBannerEnabled;
    }

    public boolean isFanCashLoginHandlingEnabled() {
        // The field is primitive, so a missing key yields false and this never returns null.
        return isFanCashLoginHandlingEnabled;
    }

    public void setFanCashLoginHandlingEnabled(boolean fanCashLoginHandlingEnabled) {
        isFanCashLoginHandlingEnabled = fanCashLoginHandlingEnabled;
    }

    public boolean isFanCashRegisterHandlingEnabled() {
        return isFanCashRegisterHandlingEnabled;
    }

    public void setFanCashRegisterHandlingEnabled(boolean fanCashRegisterHandlingEnabled) {
        isFanCashRegisterHandlingEnabled = fanCashRegisterHandlingEnabled;
    }

    public boolean isFanCashPageTitleEnabled() {
        // The value is read from the IsMyFancashPageTileEnabled key; the accessor names are used
        // as they stand.
        return isFanCashPageTitleEnabled;
    }

    public void setFanCashPageTitleEnabled(boolean fanCashPageTitleEnabled) {
        isFanCashPageTitleEnabled = fanCashPageTitleEnabled;
    }

    public boolean isAccountFanCashRenderedByEnrollmentStatus() {
        return isAccountFanCashRenderedByEnrollmentStatus;
    }

    public void setAccountFanCashRenderedByEnrollmentStatus(boolean accountFanCashRenderedByEnrollmentStatus) {
        isAccountFanCashRenderedByEnrollmentStatus = accountFanCashRenderedByEnrollmentStatus;
    }

    public boolean isFanCashMessageForLoginEnabled() {
        // The value is filled from IsSharedFancashLoginCopyEnabled.
        return isFanCashMessageForLoginEnabled;
    }

    public void setFanCashMessageForLoginEnabled(boolean fanCashMessageForLoginEnabled) {
        isFanCashMessageForLoginEnabled = fanCashMessageForLoginEnabled;
    }

    public boolean isFanCashMessageForCheckoutEnabled() {
        // The value is filled from IsCheckoutOptionsSharedFancashCopyEnabled.
        return isFanCashMessageForCheckoutEnabled;
    }

    public void setFanCashMessageForCheckoutEnabled(boolean fanCashMessageForCheckoutEnabled) {
        isFanCashMessageForCheckoutEnabled = fanCashMessageForCheckoutEnabled;
    }

    public boolean isFanCashMessageForRegisterEnabled() {
        // The value is filled from IsSharedFancashRegisterCopyEnabled.
        return isFanCashMessageForRegisterEnabled;
    }

    public void setFanCashMessageForRegisterEnabled(boolean fanCashMessageForRegisterEnabled) {
        isFanCashMessageForRegisterEnabled = fanCashMessageForRegisterEnabled;
    }

    public Boolean isDerivedExclusionsPercentOffEnabled() {
        // This is a wrapper filled from IsPercentOff, so it can be null, unlike the primitive BMSM
        // flag below.
        return isDerivedExclusionsPercentOffEnabled;
    }

    public void setDerivedExclusionsPercentOffEnabled(Boolean derivedExclusionsPercentOffEnabled) {
        isDerivedExclusionsPercentOffEnabled = derivedExclusionsPercentOffEnabled;
    }

    public String getDerivedExclusionsCouponCode() {
        return derivedExclusionsCouponCode;
    }

    public void setDerivedExclusionsCouponCode(String derivedExclusionsCouponCode) {
        this.derivedExclusionsCouponCode = derivedExclusionsCouponCode;
    }

    public Integer getDerivedExclusionsPercentOff() {
        // No range check is made: a JSON value of 20 is stored and returned as 20, and a missing
        // key gives null.
        return derivedExclusionsPercentOff;
    }

    public void setDerivedExclusionsPercentOff(Integer derivedExclusionsPercentOff) {
        this.derivedExclusionsPercentOff = derivedExclusionsPercentOff;
    }

    public boolean isEnableDerivedExclusionsBMSM() {
        // The field is primitive, so the result is false when IsBMSM is absent.
        return enableDerivedExclusionsBMSM;
    }

    public void setEnableDerivedExclusionsBMSM(boolean enableDerivedExclusionsBMSM) {
        this.enableDerivedExclusionsBMSM = enableDerivedExclusionsBMSM;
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

    public Boolean isGtgtEnabled() {
        // The boolean field is autoboxed on return, so the Boolean result is never null; it is
        // false when IsGtgtEnabled is absent.
        return isGtgtEnabled;
    }

    public void setGtgtEnabled(Boolean gtgtEnabled) {
        isGtgtEnabled = gtgtEnabled;
    }

    public String getGtgtTermsAndExclusionsUrl() {
        // The value is read from the GtgtTermsAndExclusionsLink key, not a key named with Url.
        return gtgtTermsAndExclusionsUrl;
    }

    public void setGtgtTermsAndExclusionsUrl(String gtgtTermsAndExclusionsUrl) {
        this.gtgtTermsAndExclusionsUrl = gtgtTermsAndExclusionsUrl;
    }

    public List<MapiGtgtShipDetails> getGtgtShipDetails() {
        // Gson builds one nested model per array element; the result is null if the key is
        // missing.
        return gtgtShipDetails;
    }

    public void setGtgtShipDetails(List<MapiGtgtShipDetails> gtgtShipDetails) {
        this.gtgtShipDetails = gtgtShipDetails;
    }

    public List<Integer> getShipDetailIdsFor365DayReturn() {
        // Gson parses each array element into an Integer; the list keeps the server's order and
        // any duplicates.
        return shipDetailIdsFor365DayReturn;
    }

    public void setShipDetailIdsFor365DayReturn(List<Integer> shipDetailIdsFor365DayReturn) {
        this.shipDetailIdsFor365DayReturn = shipDetailIdsFor365DayReturn;
    }
    //endregion


    //region Other Fields
    @SerializedName(Fields.GUEST_CHECKOUT_PREFERRED)
    protected Boolean guestCheckoutPreferred;
    /**
     * Fields in this region follow the same mapping as those at the top; only their place in the
     * file differs.
     */
    @SerializedName(Fields.STORE_NAME)
    protected String storeName;
    @SerializedName(Fields.PAYMENT_OPTIONS)
    protected List<String> paymentOptions;
    @SerializedName(Fields.MOBILE_APP_NAME)
    protected String mobileAppName;
    /**
     * The field name has "saved" while the key is SaveForLater; the accessors use
     * isSaveForLaterEnabled and setSaveForLaterEnabled.
     */
    @SerializedName(Fields.SAVE_FOR_LATER_ENABLED)
    protected Boolean savedForLaterEnabled;
    @SerializedName(Fields.ENABLE_FREE_SHIP_BANNER_ON_BROWSE)
    protected Boolean enableFreeShipBannerOnBrowse;
    @SerializedName(Fields.ENABLE_FREE_SHIP_MESSAGE_ON_PDP)
    protected Boolean enbableFreeShipMessageOnPDP;
    @SerializedName(Fields.ENABLE_FREE_SHIP_MESSAGE_ON_CART)
    protected Boolean enableFreeshipMessageOnCart;
    /**
     * The key is FreeShippingBannerThresholdUsesCartTotal.
     */
    @SerializedName(Fields.FREE_SHIPPING_BANNER_THRESHOLD_USES_CART_TOTAL)
    protected Boolean includeCartTotalForFreeShipThreshold;
    @SerializedName(Fields.FREE_SHIPPING_COUPON)
    protected String freeShipCoupon;
    /**
     * The field is a Double so fractional amounts survive parsing, and it stays null when the key
     * is absent.
     */
    @SerializedName(Fields.FREE_SHIPPING_COUPON_THRESHOLD)
    protected Double freeShipThreshold;
    @SerializedName(Fields.FREE_SHIPPING_COUPON_MESSAGE_HTML_TEMPLATE_ON_PDP)
    protected String freeShipMessagePDP;
    @SerializedName(Fields.FREE_SHIPPING_COUPON_MESSAGE_HTML_TEMPLATE_ON_CART)
    protected String freeShipMessageCart;
    @SerializedName(Fields.FREE_SHIPPING_BANNER_ENABLED)
    protected Boolean freeShippingBannerEnabled;
    /**
     * These three fields have no access modifier, so they are package-private rather than
     * protected. Code outside this package, including subclasses, must use the accessors.
     */
    @SerializedName(Fields.IS_SHARED_FANCASH_LOGIN_HANDLING_ENABLED)
    boolean isFanCashLoginHandlingEnabled;
    @SerializedName(Fields.IS_SHARED_FANCASH_REGISTER_HANDLING_ENABLED)
    boolean isFanCashRegisterHandlingEnabled;
    /**
     * The value is filled from IsMyFancashPageTileEnabled.
     */
    @SerializedName(Fields.IS_MY_FANCASH_PAGE_TILE_ENABLED)
    boolean isFanCashPageTitleEnabled;
    @SerializedName(Fields.IS_ACCOUNT_FANCASH_RENDERED_BY_ENROLLMENT_STATUS)
    protected boolean isAccountFanCashRenderedByEnrollmentStatus;
    @SerializedName(Fields.IS_SHARED_FANCASH_LOGIN_COPY_ENABLED)
    protected boolean isFanCashMessageForLoginEnabled;
    @SerializedName(Fields.IS_CHECKOUT_OPTIONS_SHARED_FANCASH_COPY_ENABLED)
    protected boolean isFanCashMessageForCheckoutEnabled;
    @SerializedName(Fields.IS_SHARED_FANCASH_REGISTER_COPY_ENABLED)
    protected boolean isFanCashMessageForRegisterEnabled;
    /**
     * This wrapper is filled from IsPercentOff and is read through
     * isDerivedExclusionsPercentOffEnabled.
     */
    @SerializedName(Fields.IS_PERCENT_OFF)
    protected Boolean isDerivedExclusionsPercentOffEnabled;
    /**
     * The field is private, unlike most fields here, so subclasses reach it and
     * derivedExclusionsPercentOff only through their getters and setters.
     */
    @SerializedName(Fields.COUPON_CODE)
    private String derivedExclusionsCouponCode;
    @SerializedName(Fields.PERCENT_OFF)
    private Integer derivedExclusionsPercentOff;
    /**
     * The field is primitive, so it reads false when IsBMSM is missing.
     */
    @SerializedName(Fields.IS_BMSM)
    protected boolean enableDerivedExclusionsBMSM;
    @SerializedName(Fields.GTGT_BADGE_TEXT)
    protected String gtgtBadgeText;
    @SerializedName(Fields.GTGT_INELIGIBLE_PRODUCT_MESSAGE)
    protected String gtgtIneligibleProductMessage;
    /**
     * The field is primitive, so a missing key gives false, which the Boolean getter boxes.
     */
    @SerializedName(Fields.IS_GTGT_ENABLED)
    protected boolean isGtgtEnabled;
    @SerializedName(Fields.GTGT_TERMS_AND_EXCLUSIONS_URL)
    protected String gtgtTermsAndExclusionsUrl;
    @SerializedName(Fields.GTGT_SHIP_DETAILS)
    protected List<MapiGtgtShipDetails> gtgtShipDetails;
    /**
     * The key starts with ShipDetailIds, and the list holds plain integers rather than nested
     * objects.
     */
    @SerializedName(Fields.SHIP_DETAIL_IDS_FOR_365_DAY_RETURN)
    protected List<Integer> shipDetailIdsFor365DayReturn;
    /**
     * Both prefix texts are stored as received, with no trimming or formatting.
     */
    @SerializedName(Fields.CLEARANCE_PREFIX_TEXT)
    protected String clearancePrefixText;
    @SerializedName(Fields.AMOUNT_SAVED_PREFIX_TEXT)
    protected String amountSavedPrefixText;
    //endregion
}

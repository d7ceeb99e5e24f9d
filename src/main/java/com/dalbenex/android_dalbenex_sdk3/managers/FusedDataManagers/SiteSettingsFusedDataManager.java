/*
 * Singleton that keeps the site settings record (stored under id 1) in memory, refreshes it from
 * the API and answers feature-flag, message, pricing and style questions from it.
 * getSiteSettingsFromApi converts the server response, stores the settings and their style
 * settings, swaps the in-memory reference and then checks the site ID against the store token
 * before signalling completion. Color and logo getters read style settings by key once, fall back
 * to bundled resources, and keep the result in instance fields for the life of the instance. The
 * interstitial modal is fetched separately and handed out once per fetch.
 */
package com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.R;
import com.dalbenex.android_dalbenex_sdk3.converters.DalbenexModelConverter;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.InterstitialModal;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.SiteSettings;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.StyleSetting;
import com.dalbenex.android_dalbenex_sdk3.managers.DataManagerCallbackInterface;
import com.dalbenex.android_dalbenex_sdk3.managers.DalbenexContextManager;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiInterstitialModal;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiServerError;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiSiteSettings;
import com.dalbenex.android_dalbenex_sdk3.networking.models.MapiStyleSetting;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricAppErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.tracking.FabricWrapper;
import com.dalbenex.android_dalbenex_sdk3.tracking.ValidatingStyleSettingErrorEvent;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.DalbenexColorParser;
import com.dalbenex.android_dalbenex_sdk3.utils.HtmlUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class SiteSettingsFusedDataManager extends FusedDataManager {
    private static String TAG = "SiteSettingsFusedDataManager";

    private static SiteSettingsFusedDataManager instance;
    /**
     * Sentinel for the color caches below; as an ARGB int, -1 is opaque white, so a resolved white
     * color looks unset and is looked up again on each call.
     */
    private static int UNSET = -1;
    /**
     * Case-insensitive whole-string match for keys ending in "color" with at least one character
     * before it, e.g. "PrimaryColor" or "saletextcolor" but not "Color" alone.
     */
    private static String STYLE_SETTING_COLOR_FIELD_REGEX = "(?iu).+color";

    /**
     * Never null after construction; replaced as a whole by the API callback rather than edited in
     * place.
     */
    private SiteSettings siteSettings;

    /**
     * Boxed so the checks below can call equals on the product's exclusion code; a null code
     * equals none of them and so counts as neither excluded nor unexcluded.
     */
    private static Integer DERIVED_EXCLUSIONS_NO_EXCLUSIONS_0 = 0; // no exclusions
    private static Integer DERIVED_EXCLUSIONS_NO_EXCLUSIONS_1 = 1; // no exclusions
    private static Integer DERIVED_EXCLUSIONS_SMART_EXCLUSIONS = 2; // smart-exclusions
    private static Integer DERIVED_EXCLUSIONS_SOFT_EXCLUSION = 3; // soft exclusions
    private static Integer DERIVED_EXCLUSIONS_HARD_EXCLUSION = 4; // hard exclusions

    /**
     * Each color is UNSET until its getter first runs, then fixed for this instance even if
     * siteSettings is replaced later.
     */
    @ColorInt private int primaryColor = UNSET;
    @ColorInt private int secondaryColor = UNSET;
    @ColorInt private int tertiaryColor = UNSET;
    @ColorInt private int navBarBackgroundColor = UNSET;
    @ColorInt private int navBarTitleColor = UNSET;
    @ColorInt private int saleTextColor = UNSET;
    /**
     * Cached only once a non-blank value is found.
     */
    private String logoUrl;
    /**
     * Set by getInterstitialModalFromApi and cleared by getInterstitialModal.
     */
    private InterstitialModal interstitialModal;

    /**
     * Falls back to an empty SiteSettings when nothing is stored, so the getters below always have
     * an object to read.
     */
    private SiteSettingsFusedDataManager() {

        siteSettings = data.getObjectOfType(SiteSettings.class, 1L);
        if (siteSettings == null) {
            siteSettings = new SiteSettings();
        }
    }

    public static SiteSettingsFusedDataManager getInstance() {
        // Creation is serialized on the class lock so concurrent first calls build a single
        // instance.
        synchronized (SiteSettingsFusedDataManager.class) {
            if (instance == null) {
                instance = new SiteSettingsFusedDataManager();
            }
        }
        return instance;
    }

    public static void destroy() {
        // The next getInstance reloads settings from storage and starts with empty color, logo and
        // modal caches.
        instance = null;
    }

    public String getAbandonCartNotificationAlarmTriggerDelayDuration() {
        return siteSettings.getAbandonCartNotificationAlarmTriggerDelayDuration();
    }

    public void getSiteSettingsFromApi(DataManagerCallbackInterface callback) {
        api.getSiteSettings()
                .enqueue(new DalbenexApiCallback<MapiSiteSettings>(callback) {
                    @Override
                    public void onResponse(Call<MapiSiteSettings> call, Response<MapiSiteSettings> response) {
                        super.onResponse(call, response);

                        // On an unsuccessful response this method stores nothing and calls neither
                        // callback method itself.
                        if (response.isSuccessful()) {
                            // save SiteSettings
                            MapiSiteSettings mapiSiteSettings = response.body();
                            SiteSettings newSiteSettings = modelConverter.convertSiteSettings(mapiSiteSettings);
                            // Stored before style settings are attached; the style settings are
                            // stored separately below.
                            data.updateObject(newSiteSettings);

                            // save StyleSettings
                            List<MapiStyleSetting> mapiStyleSettings = mapiSiteSettings.getMapiStyleSettings();
                            // Validation only logs problems; conversion and saving go ahead
                            // whatever it finds.
                            verifyStyleSetting(mapiStyleSettings);
                            List<StyleSetting> styleSettings = modelConverter.convertStyleSettings(mapiStyleSettings);
                            newSiteSettings.setStyleSettings(styleSettings);
                            // Published only with its style settings: a hasStyleSettings() call on
                            // the initialization thread in between would cache an empty list on it.
                            siteSettings = newSiteSettings;
                            data.updateObjects(styleSettings);

                            // make sure the site ID matches
                            try {
                                // A response without a site ID skips the comparison entirely.
                                Integer siteIdFromSettings = mapiSiteSettings.getSiteID();
                                if (null != siteIdFromSettings) {
                                    // A missing or non-numeric token site ID makes parseInt throw,
                                    // which the catch below handles.
                                    int siteIdFromToken = Integer.parseInt(StoreTokenFusedDataManager.getInstance().getSiteIdFromToken());
                                    // The new settings are already saved and published at this
                                    // point, so a mismatch does not roll them back.
                                    if (siteIdFromToken != siteIdFromSettings.intValue()) {
                                        if (ConfigUtils.isDebuggableBuild()) {
                                            // Returning here means onBackgroundTasksComplete is
                                            // not called in debuggable builds; release builds only
                                            // log and carry on.
                                            callback.onError("Site ID from settings does not match token!", null);
                                            return;
                                        } else {
                                            FanLog.e(TAG, "Site ID from settings does not match token!");
                                            FabricWrapper.logAppError(new FabricAppErrorEvent("Site ID from settings does not match token!"));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // This branch does not return, so in debuggable builds the
                                // callback receives onError and then onBackgroundTasksComplete.
                                if (ConfigUtils.isDebuggableBuild()) {
                                    callback.onError("Error checking site ID", null);
                                } else {
                                    FanLog.e(TAG, "Error checking site ID", e);
                                }
                            }

                            // Reached after a successful save unless the debuggable site-ID
                            // mismatch branch returned early.
                            callback.onBackgroundTasksComplete(null);
                        }
                    }
                });
    }

    public String getAutoSuggestAccountId() {
        return siteSettings.getAutoSuggestAccountId();
    }

    public String getAutosuggestAuthorizationKey() {
        return siteSettings.getAutosuggestAuthorizationKey();
    }

    public String getAutosuggestEnvironment() {
        return siteSettings.getAutosuggestEnvironment();
    }

    public String getHelpUrl() {
        return siteSettings.getHelpUrl();
    }

    public String getPrivacyPolicyUrl() {
        return siteSettings.getPrivacyPolicyUrl();
    }

    public String getTermsOfUseUrl() {
        return siteSettings.getTermsOfUseUrl();
    }

    public boolean isLogoEnabled() {
        return siteSettings.getLogosEnabled();
    }

    public String getStoreName() {
        return siteSettings.getStoreName();
    }

    public boolean fanCashEnabled() {
        return siteSettings.getFanCashEnabled();
    }

    public boolean fanCashLoginHandlingEnabled() {
        return siteSettings.isFanCashLoginHandlingEnabled();
    }

    public boolean fanCashRegisterHandlingEnabled() {
        return siteSettings.isFanCashRegisterHandlingEnabled();
    }

    public boolean fanCashPageTitleEnabled() {
        return siteSettings.isFanCashPageTitleEnabled();
    }

    /**
     * Picks the checkout flag when atCheckout is true and the login flag otherwise; e.g. at
     * checkout with only the login flag on, the result is false.
     */
    public boolean fanCashMessageForLoginEnabled(boolean atCheckout) {
        return (!atCheckout && siteSettings.isFanCashMessageForLoginEnabled())
                || (atCheckout && siteSettings.isFanCashMessageForCheckoutEnabled());
    }

    public boolean fanCashMessageForRegisterEnabled(boolean atCheckout) {
        // The register message is never enabled at checkout, whatever the site flag says.
        return siteSettings.isFanCashMessageForRegisterEnabled() && !atCheckout;
    }

    public List<Integer> getShipDetailIdsFor365DayReturn() {
        return siteSettings.getShipDetailIdsFor365DayReturn();
    }

    public boolean isDerivedExclusionsEnabled() {
        // True when either pricing feature is on, even if the other is off.
        return siteSettings.isDerivedExclusionsPercentOffEnabled() || siteSettings.isEnableBuyMoreSaveMore();
    }

    /* Given a Product, its exclusion status, and whether genuine prices are displayed,
       give its strikethrough price. */
    @Nullable
    public BigDecimal getDerivedExclusionsStrikethroughPrice(Product product, boolean pricesDisplayed) {
        // Returns null when the strikethrough rules reject the product, so callers show no derived
        // price.
        boolean productIsOnSale = product.isOnSale();

        boolean exclusionsSettingsEnabled = isDerivedExclusionStrikethroughEnabled(product.getDerivedExclusions(), productIsOnSale, pricesDisplayed);
        if (exclusionsSettingsEnabled) {
            Integer exclusionsOff = getPercentOffForProduct(product);
            // An integer percent divided by 100 is exact at two decimal places, so FLOOR never
            // changes it; 25 becomes 0.25.
            BigDecimal percentOff = BigDecimal.valueOf(exclusionsOff)
                    .divide(BigDecimal.valueOf(100), 2, RoundingMode.FLOOR);

            // Retail 80.00 with 25 percent off gives 80.00 × 0.75 = 60.0000; the result's scale is
            // the retail price's scale plus two.
            return product.getRetailPrice().multiply(BigDecimal.ONE.subtract(percentOff));
        } else {
            return null;
        }
    }

    /**
     * Needs the site's percent-off flag on and the product not on sale; codes 0 and 1 always
     * qualify, code 2 only when prices aren't displayed, and codes 3, 4 or null never do. E.g.
     * code 2 with pricesDisplayed true gives false.
     */
    public boolean isDerivedExclusionStrikethroughEnabled(Integer derivedExclusions, boolean productIsOnSale, boolean pricesDisplayed) {
        boolean percentExclusionEnabled = siteSettings.isDerivedExclusionsPercentOffEnabled();
        boolean isNotExcluded = (DERIVED_EXCLUSIONS_NO_EXCLUSIONS_0.equals(derivedExclusions)) || (DERIVED_EXCLUSIONS_NO_EXCLUSIONS_1.equals(derivedExclusions));
        boolean isSmartExcluded = (DERIVED_EXCLUSIONS_SMART_EXCLUSIONS.equals(derivedExclusions)) && !pricesDisplayed;

        return percentExclusionEnabled && !productIsOnSale && (isNotExcluded || isSmartExcluded);
    }

    public String getDerivedExclusionsCouponCode() {
        return siteSettings.getDerivedExclusionsCouponCode();
    }

    public int getDerivedExclusionsPercentOff() {
        return siteSettings.getDerivedExclusionsPercentOff();
    }

    /**
     * Unlike the strikethrough check, code 2 qualifies only when the product is not on sale; codes
     * 0 and 1 qualify whenever the feature is on.
     */
    public boolean isBuyMoreSaveMoreEnabled(Integer derivedExclusions, boolean productIsOnSale) {
        boolean buyMoreSaveMoreEnabled = siteSettings.isEnableBuyMoreSaveMore();
        boolean isNotExcluded = DERIVED_EXCLUSIONS_NO_EXCLUSIONS_0.equals(derivedExclusions) ||
                DERIVED_EXCLUSIONS_NO_EXCLUSIONS_1.equals(derivedExclusions);
        boolean isSmartExcluded = DERIVED_EXCLUSIONS_SMART_EXCLUSIONS.equals(derivedExclusions) && !productIsOnSale;
        return buyMoreSaveMoreEnabled && (isNotExcluded || isSmartExcluded);
    }

    public String getBuyMoreSaveMoreMessageIfEnabledAndNotBlank(Product product, boolean useTruncatedMessage, boolean isPriceDisplayed) {
        // The truncated or full resource is chosen up front; both take the percent as their single
        // format argument.
        int id = useTruncatedMessage ? R.string.dalbenex_buy_more_save_more_message_truncated : R.string.dalbenex_buy_more_save_more_message;

        if(isBuyMoreSaveMoreEnabled(product.getDerivedExclusions(), isPriceDisplayed)) {
            Integer exclusionsOff = getPercentOffForProduct(product);
            // A percent of zero or less yields the empty string even when the feature is enabled.
            if(exclusionsOff > 0) {
                return DalbenexContextManager.getApplicationContext().getString(id,
                        Integer.toString(exclusionsOff));
            }
        }
        return "";
    }

    /**
     * Starts from the site-wide percent and, for products with a non-null discount limit, caps it
     * at that limit read as a fraction. E.g. site 30 and limit 0.5 give min(50, 30) = 30; the cast
     * truncates, so a limit of 0.125 gives 12.
     */
    private int getPercentOffForProduct(Product product) {
        int exclusionsOff = getDerivedExclusionsPercentOff();
        if (product.getPromotionDiscountLimited() && (product.getPromotionDiscountLimit() != null)) {
            exclusionsOff = Math.min((int) (product.getPromotionDiscountLimit().doubleValue() * 100.0), exclusionsOff);
        }
        return exclusionsOff;
    }

    public static boolean productHasSoftOrHardExclusion(int derivedExclusion) {
        // The Integer constants unbox here, so these are plain int comparisons against codes 3 and
        // 4.
        return derivedExclusion == DERIVED_EXCLUSIONS_SOFT_EXCLUSION
                || derivedExclusion == DERIVED_EXCLUSIONS_HARD_EXCLUSION;
    }

    public static boolean productContainsDerivedExclusion(Product product){
        // Codes above 1, i.e. smart, soft or hard exclusions, count as derived exclusions.
        return product.getDerivedExclusions() > DERIVED_EXCLUSIONS_NO_EXCLUSIONS_1;
    }

    public String getGtgtBadgeTextForProductIfValid(Product product) {
        // Both the site-wide flag and the product's own flag must be set; otherwise the badge text
        // is empty.
        if (getIsGtgtEnabled() && product.getIsGtgt()) {
            return getGtgtBadgeText();
        } else {
            return "";
        }
    }

    public String getGtgtBadgeText() {
        return siteSettings.getGtgtBadgeText();
    }

    public String getGtgtIneligibleProductMessage() {
        return siteSettings.getGtgtIneligibleProductMessage();
    }

    public boolean getIsGtgtEnabled() {
        return siteSettings.isGtgtEnabled();
    }

    public String getGtgtTermsAndExclusionsLink() {
        return siteSettings.getGtgtTermsAndExclusionsUrl();
    }

    public String getGtgtEndDate() {
        return siteSettings.getGtgtEndDate();
    }

    public String getGtgtSuccessMessageBottom() {
        return siteSettings.getGtgtSuccessMessageBottom();
    }

    public String getGtgtSuccessMessageTop() {
        return siteSettings.getGtgtSuccessMessageTop();
    }

    public String getGtgtMessageForCartOrCheckoutIfEnabled(boolean hasGtgt) {
        // When the feature is on, the top success message is shown for eligible carts and the
        // ineligible message otherwise.
        if (getIsGtgtEnabled()) {
            if (hasGtgt) {
                return getGtgtSuccessMessageTop();
            } else {
                return getGtgtIneligibleProductMessage();
            }
        } else {
            return "";
        }
    }

    public String getGtgtMessageToDisplay(boolean productHasGtgt) {
        // Same choice as getGtgtMessageForCartOrCheckoutIfEnabled, keyed on a single product's
        // eligibility.
        if (getIsGtgtEnabled()) {
            if (productHasGtgt) {
                return getGtgtSuccessMessageTop();
            } else {
                return getGtgtIneligibleProductMessage();
            }
        } else {
            return "";
        }
    }

    public List<CheckoutFusedDataManager.CheckoutType> getPaymentOptions() {
        // Converts the stored payment option values into checkout types on each call.
        return DalbenexModelConverter.convertPaymentOptions(siteSettings.getPaymentOptions());
    }

    public boolean isFacebookEnabled() {
        return siteSettings.getFacebookEnabled();
    }

    public String getAbandonCartNotificationMessage() {
        String message = siteSettings.getAbandonCartNotificationMessage();
        // Only null falls back to the bundled default; an empty stored message is returned as is.
        if (message == null) {
            message = DalbenexContextManager.getApplicationContext().getString(R.string.dalbenex_local_notification_message_default);
        }

        return message;
    }

    public String getMobileAppName() {
        return siteSettings.getMobileAppName();
    }

    public String getUserCurrencyForTracking() {
        return siteSettings.getUserCurrency();
    }

    @SuppressWarnings("WeakerAccess") public void setUserCurrency(String withDecimal) {
        // Changes the in-memory settings and persists them immediately.
        siteSettings.setUserCurrency(withDecimal);
        data.updateObject(siteSettings);
    }

    public String getOmnitureAccount() {
        return siteSettings.getOmnitureAccount();
    }

    public boolean hasStyleSettings() {
        List<StyleSetting> styleSettings = siteSettings.getStyleSettings();
        // False for both a null and an empty list.
        return styleSettings != null && !styleSettings.isEmpty();
    }

    @Nullable
    public InterstitialModal getInterstitialModal() {
        // Hands the modal out once: the field is cleared, so a second call returns null until
        // another successful fetch.
        InterstitialModal _interstitialModal = interstitialModal;
        interstitialModal = null;
        return _interstitialModal;
    }

    public void getInterstitialModalFromApi(final DataManagerCallbackInterface<InterstitialModal> callback) {
        api.getInterstitialModal()
                .enqueue(new DalbenexApiCallback<MapiInterstitialModal>(callback) {
                    @Override
                    public void onResponse(Call<MapiInterstitialModal> call, Response<MapiInterstitialModal> response) {
                        super.onResponse(call, response);
                        // A successful status with an empty body is treated as a failure, reported
                        // with the decoded server description when one can be read.
                        if (!response.isSuccessful() || null == response.body()) {
                            MapiServerError error = decodeMapiErrorFromResponse(response);

                            if (null != error) {
                                callback.onError(error.getErrorDescription(), null);
                            } else {
                                callback.onError(null, null);
                            }
                        } else {
                            // Kept for a later getInterstitialModal call as well as passed
                            // straight to the callback.
                            interstitialModal = modelConverter.convertInterstitialModal(response.body());

                            if (callback != null) {
                                callback.onBackgroundTasksComplete(interstitialModal);
                            }
                        }
                    }
                });
    }

    @Nullable
    private String getStyleSettingByKey(String key) {
        // Returns the value of the first setting whose non-blank key matches case-insensitively,
        // or null when none matches.
        String settingValue = null;
        List<StyleSetting> styleSettings = siteSettings.getStyleSettings();

        for (StyleSetting setting: styleSettings) {
            if (!StringUtils.isBlank(setting.getKey()) && setting.getKey().equalsIgnoreCase(key)) {
                settingValue = setting.getValue();
                break;
            }
        }

        return settingValue;
    }

    @ColorInt
    private int getStyleSettingColor(String styleSettingKey, @ColorInt int defaultColor) {
        String hexColorString = getStyleSettingByKey(styleSettingKey);

        // A missing key or blank value falls back to defaultColor; anything else goes to
        // DalbenexColorParser.
        if (StringUtils.isBlank(hexColorString)) { // if the hexColorString is blank (null or empty)
            return defaultColor;
        }
        return DalbenexColorParser.parseColor(hexColorString);
    }

    @ColorInt
    public int getPrimaryColor() {
        // Resolves once, from the PrimaryColor style setting or the bundled red, and then returns
        // the cached value.
        if (primaryColor == UNSET) {
            int defaultColor = ContextCompat.getColor(DalbenexContextManager.getApplicationContext(), R.color.dalbenex_red);
            primaryColor = getStyleSettingColor(StyleSettingKey.PRIMARY_COLOR, defaultColor);
        }
        return primaryColor;
    }

    @ColorInt
    public int getSecondaryColor() {
        // Same lazy pattern, defaulting to the bundled dark blue.
        if (secondaryColor == UNSET) {
            int defaultColor = ContextCompat.getColor(DalbenexContextManager.getApplicationContext(), R.color.dalbenex_dark_blue);
            secondaryColor = getStyleSettingColor(StyleSettingKey.SECONDARY_COLOR, defaultColor);
        }
        return secondaryColor;
    }

    @ColorInt
    public int getTertiaryColor() {
        // Defaults to the bundled dark gray.
        if (tertiaryColor == UNSET) {
            int defaultColor = ContextCompat.getColor(DalbenexContextManager.getApplicationContext(), R.color.dalbenex_dark_gray_color);
            tertiaryColor = getStyleSettingColor(StyleSettingKey.TERTIARY_COLOR, defaultColor);
        }
        return tertiaryColor;
    }

    @ColorInt
    public int getNavBarBackgroundColor() {
        // Defaults to the bundled white, which equals UNSET, so a white result is resolved again
        // on every call.
        if (navBarBackgroundColor == UNSET) {
            int defaultColor = ContextCompat.getColor(DalbenexContextManager.getApplicationContext(), R.color.dalbenex_white);
            navBarBackgroundColor = getStyleSettingColor(StyleSettingKey.NAV_BAR_BACKGROUND_COLOR, defaultColor);
        }
        return navBarBackgroundColor;
    }

    @ColorInt
    public int getNavBarTitleColor() {
        // Defaults to the bundled dark gray, as the tertiary color does.
        if (navBarTitleColor == UNSET) {
            int defaultColor = ContextCompat.getColor(DalbenexContextManager.getApplicationContext(), R.color.dalbenex_dark_gray_color);
            navBarTitleColor = getStyleSettingColor(StyleSettingKey.NAV_BAR_TITLE_COLOR, defaultColor);
        }
        return navBarTitleColor;
    }

    @ColorInt
    public int getSaleTextColor() {
        // Defaults to the bundled sale text color.
        if (saleTextColor == UNSET) {
            int defaultColor = ContextCompat.getColor(DalbenexContextManager.getApplicationContext(), R.color.dalbenex_sale_text);
            saleTextColor = getStyleSettingColor(StyleSettingKey.SALE_TEXT_COLOR, defaultColor);
        }
        return saleTextColor;
    }

    @Nullable
    public CharSequence getFreeShipMessageForCart() {
        CharSequence message = null;
        if(shouldShowFreeShipMessageForCart()) {
            // MessageFormat puts the coupon into {0}, e.g. "Use {0} today" with coupon "SHIP"
            // gives "Use SHIP today", and the result is then parsed as HTML; single quotes in the
            // pattern act as MessageFormat escapes.
            message = HtmlUtils.fromHtml(MessageFormat.format(siteSettings.getFreeShipMessageCart(), siteSettings.getFreeShipCoupon()));
        }
        return message;
    }

    public boolean shouldShowFreeShipMessageForCart(){
        // Both the general free-shipping flag and the cart-specific flag must be on.
        return siteSettings.getFreeShippingMessageEnabled() && siteSettings.getShowFreeShipMessageOnCart();
    }

    public String getLogoUrl() {
        // A blank or missing logo URL is looked up again on each call until a non-blank one is
        // found.
        if(StringUtils.isBlank(logoUrl)) {
            logoUrl = getStyleSettingByKey(StyleSettingKey.LOGO_URL);
        }
        return logoUrl;
    }

    /**
     * Used as a namespace of key strings; the constants are compile-time strings matched
     * case-insensitively by getStyleSettingByKey.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StyleSettingKey {
        String PRIMARY_COLOR = "PrimaryColor";
        String SECONDARY_COLOR = "SecondaryColor";
        String TERTIARY_COLOR = "TertiaryColor";
        String SALE_TEXT_COLOR = "SaleTextColor";
        String NAV_BAR_BUTTON_COLOR = "NavBarButtonColor";
        String NAV_BAR_TITLE_COLOR = "NavBarTitleColor";
        String NAV_BAR_BACKGROUND_COLOR = "NavBarBackgroundColor";
        String LOGO_URL = "LogoURL";
    }

    /**
     * Logs only the first problem found and then stops; it never changes the list or blocks
     * saving.
     */
    private static void verifyStyleSetting(List<MapiStyleSetting> mapiStyleSettings) {
        if (null == mapiStyleSettings || mapiStyleSettings.isEmpty()) {
            FanLog.e(TAG, "Error validating style settings field - MapiStyleSettings is empty");
            FabricWrapper.logValidatingStyleSettingError(new ValidatingStyleSettingErrorEvent("MapiStyleSettings is empty", "", ""));
            return;
        }

        for (MapiStyleSetting field : mapiStyleSettings) {
            if (null == field) {
                FanLog.e(TAG, "Error validating style settings field - style setting field is null");
                FabricWrapper.logValidatingStyleSettingError(new ValidatingStyleSettingErrorEvent("Style setting field is null", "", ""));
                return;
            }

            String fieldName = field.getKey();
            String fieldValue = field.getValue();

            // Blank keys or values are reported with the same "Illegal Color" label as unparseable
            // colors.
            if (StringUtils.isBlank(fieldName) || StringUtils.isBlank(fieldValue)) {
                FanLog.e(TAG, "VerifySiteSettingFailure - illegal color: " + fieldName + " | fieldValue: " + fieldValue);
                FabricWrapper.logValidatingStyleSettingError(new ValidatingStyleSettingErrorEvent("Illegal Color", fieldName, fieldValue));
                return;
            }

            // Only keys ending in "color" are parsed; other keys, such as LogoURL, pass with any
            // non-blank value.
            if (fieldName.matches(STYLE_SETTING_COLOR_FIELD_REGEX)) {
                try {
                    // Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of color names and
                    // throws for other strings; the getters themselves parse with
                    // DalbenexColorParser instead.
                    Color.parseColor(fieldValue);
                } catch (IllegalArgumentException | IndexOutOfBoundsException ex) {
                    FanLog.e(TAG, "VerifySiteSettingFailure - illegal color: " + fieldName + " | fieldValue: " + fieldValue + " | " + ex);
                    FabricWrapper.logValidatingStyleSettingError(new ValidatingStyleSettingErrorEvent("Illegal Color", fieldName, fieldValue));
                    return;
                }
            }
        }
    }

    public SiteSettings getRawSiteSettings() {
        // Returns the held reference, so changes made to it are seen by every getter in this
        // manager.
        return siteSettings;
    }
}

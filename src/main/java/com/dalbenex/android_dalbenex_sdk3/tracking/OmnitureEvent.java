/*
 * Builds a single analytics tracking hit as a flat set of string fields and turns it into a
 * key/value map. The constructor captures app, device, network, session and currency data from
 * three shared managers obtained through getInstance and from Android system services; callers
 * then fill page- and event-specific fields through the setters. getMap reads every field that
 * carries a Gson @SerializedName, rewrites most keys through getPrependedKey, and returns them
 * sorted by OmnitureKeyComparator. The page name and page type setters also write into
 * TrackingManager's static state, which later events read back through the FromSavedValue setters,
 * so the order in which events are built matters.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.DefaultRestHeadersFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.utils.AndroidVersionUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

@SuppressWarnings("unused")
public class OmnitureEvent {

    private static final String TAG = "OmnitureEvent";

    /**
     * aqb, ce and aqe are final with literal initializers, so every instance reports "1", "UTF-8"
     * and "1" for them and no setter can change them.
     */
    @SerializedName(OmnitureKeys.AQB)
    private final String aqb = "1";
    /**
     * aid, vid and ts have no setters and are assigned once in the constructor, so they reflect
     * the state at construction time, not at the time the map is read or sent.
     */
    @SerializedName(OmnitureKeys.AID)
    private final String aid;
    @SerializedName(OmnitureKeys.CE)
    private final String ce = "UTF-8";
    /**
     * Holds the same b-cookie value as mobileBcookie, since the constructor reads both from
     * getBCookie.
     */
    @SerializedName(OmnitureKeys.VID)
    private final String vid;
    /**
     * Construction timestamp; it is formatted in the constructor, so an event built early and sent
     * later still carries its build time.
     */
    @SerializedName(OmnitureKeys.TS)
    private final String ts;
    @SerializedName(OmnitureKeys.AQE)
    private final String aqe = "1";
    @SerializedName(OmnitureKeys.APP_VERSION)
    private String appVersion;
    /**
     * Holds the currency code exactly as resolved in the constructor (e.g. "USD"), while
     * LanguageCurrency carries a lowercased copy of it.
     */
    @SerializedName(OmnitureKeys.CC)
    private String cc;
    @SerializedName(OmnitureKeys.CAMPAIGN_CODE)
    private String campaignCode;
    @SerializedName(OmnitureKeys.CLICK_INTERACTION)
    private String clickInteraction;
    @SerializedName(OmnitureKeys.CLIENT_IP)
    private String clientIP;
    @SerializedName(OmnitureKeys.EVENTS)
    private String events;
    @SerializedName(OmnitureKeys.HOSTNAME)
    private String hostname;
    @SerializedName(OmnitureKeys.INTERNAL_CAMPAIGN)
    private String internalCampaign;
    /**
     * Set in the constructor from the same b-cookie source as vid; the setter can later make the
     * two differ.
     */
    @SerializedName(OmnitureKeys.MOBILE_B_COOKIE)
    private String mobileBcookie;
    @SerializedName(OmnitureKeys.PAGE_NAME)
    private String pageName;
    @SerializedName(OmnitureKeys.PAGE_TYPE)
    private String pageType;
    @SerializedName(OmnitureKeys.PARTNER_SITE_ID_PSID)
    private String partnerSiteIDPSID;
    @SerializedName(OmnitureKeys.TCS_VERSION)
    private String ScodeTCSVersion;
    @SerializedName(OmnitureKeys.SESSION_ID)
    private String sessionID;
    @SerializedName(OmnitureKeys.USER_AGENT)
    private String userAgent;

    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.ACTION)
    private String action;
    @SerializedName(OmnitureKeys.RESOLUTION)
    private String resolution;
    @SerializedName(OmnitureKeys.DEVICE_NAME)
    private String deviceName;
    @SerializedName(OmnitureKeys.APP_ID)
    private String appID;
    @SerializedName(OmnitureKeys.OS_VERSION)
    private String OSVersion;
    @SerializedName(OmnitureKeys.CARRIER_NAME)
    private String carrierName;
    @SerializedName(OmnitureKeys.PRODUCT_FINDING_METHOD)
    private String productFindingMethod;
    @SerializedName(OmnitureKeys.PRODUCT_IS_ON_SALE)
    private String productIsOnSale;
    @SerializedName(OmnitureKeys.PRODUCTS)
    private String products;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.SIZES_AVAILABLE)
    private String sizesAvailable;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.SIZES_NOT_AVAILABLE)
    private String sizesNotAvailable;
    @SerializedName(OmnitureKeys.STOCK_STATUS)
    private String stockStatus;
    @SerializedName(OmnitureKeys.CURRENT_PAGE_URL)
    private String currentPageUrl;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.DEPARTMENT_NAME)
    private String departmentName;
    @SerializedName(OmnitureKeys.SUB_DEPARTMENT_NAME)
    private String subDepartmentName;
    @SerializedName(OmnitureKeys.FILTER_CATEGORY)
    private String filterCategory;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.FILTER_CATEGORY_STACKED)
    private String filterCategoryStacked;
    @SerializedName(OmnitureKeys.FILTER_SELECTION)
    private String filterSelection;
    @SerializedName(OmnitureKeys.FILTER_SELECTION_STACKED)
    private String filterSelectionStacked;
    @SerializedName(OmnitureKeys.SEARCH_RESULTS_COUNT)
    private String searchResultsCount;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.SEARCH_RESULTS_PAGES)
    private String searchResultsPages;
    @SerializedName(OmnitureKeys.INTERNAL_SEARCH_TERM)
    private String internalSearchTerm;
    @SerializedName(OmnitureKeys.INTERNAL_SEARCH_TYPE)
    private String internalSearchType;
    @SerializedName(OmnitureKeys.INTERNAL_SEARCH_ORIGINATION_PAGE)
    private String internalSearchOriginationPage;
    @SerializedName(OmnitureKeys.INTERNAL_SEARCH_ORIGINATION_PAGE_TYPE)
    private String internalSearchOriginationPageType;
    @SerializedName(OmnitureKeys.ACCOUNT_TYPE)
    private String accountType;
    @SerializedName(OmnitureKeys.CUSTOMER_FAVORITE_COUNT)
    private String customerFavoriteCount;
    @SerializedName(OmnitureKeys.ITEMS_IN_CART)
    private String itemsInCart;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.CUSTOMER_ORDERS_COUNT)
    private String customerOrdersCount;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.CUSTOMER_ORDERS_TOTAL)
    private String customerOrdersTotal;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.MEMBER_SINCE)
    private String memberSince;
    @SerializedName(OmnitureKeys.REWARDS_MEMBER)
    private String rewardsMember;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.SIGN_IN_TYPE)
    private String signInType;
    @SerializedName(OmnitureKeys.PURCHASE_ID)
    private String purchaseID;
    @SerializedName(OmnitureKeys.PAYMENT_METHOD)
    private String paymentMethod;
    @SerializedName(OmnitureKeys.SHIPPING_COUNTRY)
    private String shippingCountry;
    @SerializedName(OmnitureKeys.SHIPPING_METHOD)
    private String shippingMethod;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.STATE)
    private String state;
    @SuppressWarnings("unused")
    @SerializedName(OmnitureKeys.ZIP)
    private String ZIP;
    @SerializedName(OmnitureKeys.PROMOTIONAL_CODE)
    private String promotionalCode;
    /**
     * The annotation uses the OmnitureKeys.PW constant, whose value is "pe", so this field is
     * emitted under the key "pe".
     */
    @SerializedName(OmnitureKeys.PW)
    private String pe;
    @SerializedName(OmnitureKeys.PEV2)
    private String pev2;
    /**
     * Normally mirrors pev2, because setPev2 writes both fields; a later setC22 call makes them
     * differ.
     */
    @SerializedName(OmnitureKeys.C22)
    private String c22;
    @SerializedName(OmnitureKeys.TYPE_AHEAD_VALUE)
    private String typeAheadValue;
    @SerializedName(OmnitureKeys.TYPE_AHEAD_CHARACTERS)
    private String typeAheadCharacters;
    @SerializedName(OmnitureKeys.TYPE_AHEAD_SUGGESTIONS)
    private String typeAheadSuggestions;
    @SerializedName(OmnitureKeys.TYPE_AHEAD_SELECTION_RANKING)
    private String typeAheadSelectionRanking;
    /**
     * Holds a lowercased "language|currency" pair, e.g. "english|usd", built in the constructor.
     */
    @SerializedName(OmnitureKeys.LANGUAGE_CURRENCY)
    private String LanguageCurrency;
    @SerializedName(OmnitureKeys.FAVORITE_TEAM)
    private String favoriteTeam;
    @SerializedName(OmnitureKeys.COLOR_SWATCH_PAGE_TYPE)
    private String colorSwatchPageType;
    @SerializedName(OmnitureKeys.LEAGUE_NAME)
    private String leagueName;
    @SerializedName(OmnitureKeys.TEAM_NAME)
    private String teamName;
    @SerializedName(OmnitureKeys.ERROR_HASH)
    private String errorHash;
    @SerializedName(OmnitureKeys.ERROR_MESSAGE)
    private String errorMessage;
    @SerializedName(OmnitureKeys.PAGE_LAYOUT)
    private String pageLayout;

    /**
     * Reads the device id, b-cookie and session from the default-REST-headers manager, the app
     * name and tracking currency from the site-settings manager, and the site id from the
     * store-token manager, then fills every device-level field. Carrier, model, currency and
     * display lookups each fall back to a fixed value when unavailable. The last step pulls the
     * campaign code from TrackingManager, replacing the empty value assigned earlier.
     */
    public OmnitureEvent(Context context) {
        StoreTokenFusedDataManager storeTokenFusedDataManager = StoreTokenFusedDataManager.getInstance();
        SiteSettingsFusedDataManager siteSettingsFusedDataManager = SiteSettingsFusedDataManager.getInstance();
        DefaultRestHeadersFusedDataManager defaultRestHeadersFusedDataManager = DefaultRestHeadersFusedDataManager.getInstance();

        // The regex drops everything from the first hyphen, so "3.5.3-4112" becomes "3.5.3" for
        // appID, while appVersion and ScodeTCSVersion keep the full "3.5.3-4112".
        String appName = "3.5.3-4112".replaceAll("-.*", "");
        // The prefix depends on ConfigUtils.isInHouseApp; with the trimmed name this yields appID
        // values like "SDK|3.5.3" or "Dalbenex|3.5.3".
        String appNamePrefix = ConfigUtils.isInHouseApp() ? "Dalbenex" : "SDK";

        this.aid = defaultRestHeadersFusedDataManager.getNonNetworkDeviceId();
        this.vid = defaultRestHeadersFusedDataManager.getBCookie();
        // Locale.US keeps the digits ASCII whatever the device locale; the Z pattern appends a
        // numeric UTC offset such as "-0500" after the seconds.
        this.ts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date());

        setAppID(appNamePrefix + "|" + appName);
        setAppVersion("Android|" + "3.5.3-4112");
        setHostname(siteSettingsFusedDataManager.getMobileAppName());
        setScodeTCSVersion("Android|" + "3.5.3-4112");
        String osVersion;
        if (null != Build.VERSION.RELEASE) {
            osVersion = Build.VERSION.RELEASE;
        }
        else {
            osVersion = "Unknown";
        }
        // The session value comes from the default REST headers object and is sent as sessionID
        // below.
        String sessionToken = defaultRestHeadersFusedDataManager.getDefaultRestHeaders().getSession();

        // resolveCarrierName returns null on Marshmallow and later, when no TelephonyManager is
        // available, or when the lookup throws, so in all those cases the carrier is reported as
        // "Unknown".
        String carrierName = resolveCarrierName(context);
        if (carrierName == null) {
            carrierName = "Unknown";
        }

        // The model name, or "Unknown Device" when Build.MODEL is null, is used both as deviceName
        // and as userAgent.
        String deviceName;
        if (null != Build.MODEL) {
            deviceName = Build.MODEL;
        }
        else {
            deviceName = "Unknown Device";
        }
        String currentCurrency = siteSettingsFusedDataManager.getUserCurrencyForTracking();
        // A null or blank tracking currency falls back to "USD", so cc and LanguageCurrency are
        // never empty on their currency part.
        if(StringUtils.isBlank(currentCurrency)) {
            currentCurrency = "USD";
        }
        // This empty campaign code is replaced by the TrackingManager value set at the end of the
        // constructor.
        setCampaignCode("");
        setMobileBcookie(defaultRestHeadersFusedDataManager.getBCookie());
        setInternalCampaign("");
        setSessionID(sessionToken);
        // With the default currency this gives "english|USD", lowercased with Locale.US to
        // "english|usd"; the language part is fixed to "english".
        setLanguageCurrency(StringUtils.toLowerCase("english" + "|" + currentCurrency, Locale.US));

        setCc(currentCurrency);
        setDeviceName(deviceName);
        setResolution(determineDisplayResolution(context));
        setCarrierName(carrierName);
        // Concatenates Build.VERSION.RELEASE directly, so a release of "13" is reported as
        // "Android 13".
        setOSVersion("Android " + Build.VERSION.RELEASE);
        setPartnerSiteIDPSID(storeTokenFusedDataManager.getSiteIdFromToken());
        setUserAgent(deviceName);
        // Passing true asks for the first non-loopback IPv4 address; if none is found or
        // enumeration fails, clientIP is the empty string.
        setClientIP(getIPAddress(true));
        // A null value still produces a map entry in getMap, with a null value under its key.
        setClickInteraction(null);
        // Runs last so the TrackingManager value overrides the earlier empty campaign code; if
        // that call returns null, campaignCode ends up null.
        setCampaignCode(TrackingManager.consumePushNotificationOneTimeTrackingValue());
    }

    /**
     * Walks every network interface and every address on it in enumeration order and returns the
     * first non-loopback address of the requested family. The address text is uppercased, which
     * only affects IPv6 hex letters. An empty string is returned when no address matches or a
     * SocketException is raised.
     */
    private static String getIPAddress(boolean useIPv4) {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        // The family is taken from the runtime type, Inet4Address versus
                        // Inet6Address, not by parsing the text.
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example, "FE80::1%WLAN0" becomes "FE80::1"; an address
                                // without '%' is returned unchanged.
                                return delim<0 ? sAddr : sAddr.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (SocketException ignored) { }
        return "";
    }

    /**
     * Produces "widthxheight" in pixels from the default display's metrics, e.g. "1080x1920", or
     * "Unknown" when no WindowManager is returned.
     */
    private static String determineDisplayResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        String displayResolution;
        if(wm != null) {
            // getMetrics fills the DisplayMetrics instance in place, so widthPixels and
            // heightPixels are only meaningful after this call.
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            // Locale.ROOT keeps the digits ASCII regardless of the device locale, so the value is
            // stable across languages.
            displayResolution = String.format(Locale.ROOT, "%dx%d", displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        else {
            displayResolution = "Unknown";
        }

        return displayResolution;
    }

    /**
     * Returns the network operator name only on versions before Marshmallow; from Marshmallow on
     * it returns null without touching TelephonyManager. Null also comes back when the service is
     * missing or the call throws, and the constructor maps every null to "Unknown".
     */
    private static String resolveCarrierName(Context context) {
        if (AndroidVersionUtils.isMarshmallowOrLater()) {
            return null;
        }

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        } catch (Exception ex) {
            FanLog.w(TAG, "Unable to get carrier name from telephony manager. The user has likely disallowed the permission.");

            return null;
        }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCampaignCode() {
        return campaignCode;
    }

    public void setCampaignCode(String campaignCode) {
        this.campaignCode = campaignCode;
    }

    public String getClickInteraction() {
        return clickInteraction;
    }

    public void setClickInteraction(String clickInteraction) {
        this.clickInteraction = clickInteraction;
    }

    public String getClientIP() {
        return clientIP;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public String getEvents() {
        return events;
    }

    public void setEvents(String events) {
        this.events = events;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getInternalCampaign() {
        return internalCampaign;
    }

    public void setInternalCampaign(String internalCampaign) {
        this.internalCampaign = internalCampaign;
    }

    public String getMobileBcookie() {
        return mobileBcookie;
    }

    public void setMobileBcookie(String mobileBcookie) {
        this.mobileBcookie = mobileBcookie;
    }

    public String getPageName() {
        return this.pageName;
    }

    /**
     * The value is written to TrackingManager before this instance, so any event that later calls
     * setInternalSearchOriginationPageNameFromSavedValue sees it, even when it is null.
     */
    public void setPageName(String pageName) {
        //save this value in TrackingManager in order to use with later events (e.g. InternalSearch gets this value after it leaves a "Listing Page")
        TrackingManager.setLatestVisitedPageName(pageName);

        this.pageName = pageName;
    }

    public String getPageType() {
        return pageType;
    }

    /**
     * Lowercasing with Locale.US happens before saving, so both this field and the shared
     * TrackingManager value hold lowercase text, e.g. "Listing Page" becomes "listing page"; null
     * is passed through and saved as null.
     */
    public void setPageType(String pageType) {
        if (pageType != null) {
            pageType = pageType.toLowerCase(Locale.US);
        }

        //save this value in TrackingManager in order to use with later events (e.g. InternalSearch gets this value after it leaves a "Listing Page")
        TrackingManager.setLatestVisitedPageType(pageType);

        this.pageType = pageType;
    }

    public String getPartnerSiteIDPSID() {
        return partnerSiteIDPSID;
    }

    public void setPartnerSiteIDPSID(String partnerSiteIDPSID) {
        this.partnerSiteIDPSID = partnerSiteIDPSID;
    }

    public String getScodeTCSVersion() {
        return ScodeTCSVersion;
    }

    public void setScodeTCSVersion(String scodeTCSVersion) {
        ScodeTCSVersion = scodeTCSVersion;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getOSVersion() {
        return OSVersion;
    }

    public void setOSVersion(String OSVersion) {
        this.OSVersion = OSVersion;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getLeagueName() {
        return leagueName;
    }

    /**
     * Lowercased with Locale.US so case mapping does not depend on the device language; null is
     * stored as null.
     */
    public void setLeagueName(String leagueName) {
        if (leagueName != null) {
            leagueName = leagueName.toLowerCase(Locale.US);
        }

        this.leagueName = leagueName;
    }

    public String getProductFindingMethod() {
        return productFindingMethod;
    }

    public void setProductFindingMethod(String productFindingMethod) {
        this.productFindingMethod = productFindingMethod;
    }

    public String getProductIsOnSale() {
        return productIsOnSale;
    }

    public void setProductIsOnSale(String productIsOnSale) {
        this.productIsOnSale = productIsOnSale;
    }

    public String getProducts() {
        return products;
    }

    public void setProducts(String products) {
        this.products = products;
    }

    public String getSizesAvailable() {
        return sizesAvailable;
    }

    public void setSizesAvailable(String sizesAvailable) {
        this.sizesAvailable = sizesAvailable;
    }

    public String getSizesNotAvailable() {
        return sizesNotAvailable;
    }

    public void setSizesNotAvailable(String sizesNotAvailable) {
        this.sizesNotAvailable = sizesNotAvailable;
    }

    public String getStockStatus() {
        return stockStatus;
    }

    public void setStockStatus(String stockStatus) {
        this.stockStatus = stockStatus;
    }

    public String getTeamName() {
        return teamName;
    }

    /**
     * Same Locale.US lowercasing as setLeagueName; a null team name is stored unchanged.
     */
    public void setTeamName(String teamName) {
        if (teamName != null) {
            teamName = teamName.toLowerCase(Locale.US);
        }

        this.teamName = teamName;
    }

    public String getCurrentPageUrl() {
        return currentPageUrl;
    }

    public void setCurrentPageUrl(String currentPageUrl) {
        this.currentPageUrl = currentPageUrl;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getSubDepartmentName() {
        return subDepartmentName;
    }

    public void setSubDepartmentName(String subDepartmentName) {
        this.subDepartmentName = subDepartmentName;
    }

    public String getFilterCategory() {
        return filterCategory;
    }

    public void setFilterCategory(String filterCategory) {
        this.filterCategory = filterCategory;
    }

    public String getFilterCategoryStacked() {
        return filterCategoryStacked;
    }

    public void setFilterCategoryStacked(String filterCategoryStacked) {
        this.filterCategoryStacked = filterCategoryStacked;
    }

    public String getFilterSelection() {
        return filterSelection;
    }

    public void setFilterSelection(String filterSelection) {
        this.filterSelection = filterSelection;
    }

    public String getFilterSelectionStacked() {
        return filterSelectionStacked;
    }

    public void setFilterSelectionStacked(String filterSelectionStacked) {
        this.filterSelectionStacked = filterSelectionStacked;
    }

    public String getInternalSearchTerm() {
        return internalSearchTerm;
    }

    public void setInternalSearchTerm(String internalSearchTerm) {
        this.internalSearchTerm = internalSearchTerm;
    }

    public String getInternalSearchType() {
        return internalSearchType;
    }

    public void setInternalSearchType(String internalSearchType) {
        this.internalSearchType = internalSearchType;
    }

    public String getSearchResultsCount() {
        return searchResultsCount;
    }

    public void setSearchResultsCount(String searchResultsCount) {
        this.searchResultsCount = searchResultsCount;
    }

    public String getSearchResultsPages() {
        return searchResultsPages;
    }

    public void setSearchResultsPages(String searchResultsPages) {
        this.searchResultsPages = searchResultsPages;
    }

    public String getInternalSearchOriginationPage() {
        return internalSearchOriginationPage;
    }

    /**
     * Copies whatever page name the most recent setPageName call saved in TrackingManager, from
     * any event instance, so it must be called after the originating page's event has set its
     * name.
     */
    public void setInternalSearchOriginationPageNameFromSavedValue() {
        this.setInternalSearchOriginationPage(TrackingManager.getLatestVisitedPageName());
    }

    public void setInternalSearchOriginationPage(String internalSearchOriginationPage) {
        this.internalSearchOriginationPage = internalSearchOriginationPage;
    }

    public String getInternalSearchOriginationPageType() {
        return internalSearchOriginationPageType;
    }

    /**
     * Reads the saved page type, which setPageType has already lowercased; it is null if no page
     * type has been recorded yet or the last one was null.
     */
    public void setInternalSearchOriginationPageTypeFromSavedValue() {
        this.setInternalSearchOriginationPageType(TrackingManager.getLatestVisitedPageType());
    }

    public void setInternalSearchOriginationPageType(String internalSearchOriginationPageType) {
        this.internalSearchOriginationPageType = internalSearchOriginationPageType;
    }

    public String getItemsInCart() {
        return itemsInCart;
    }

    public void setItemsInCart(String itemsInCart) {
        this.itemsInCart = itemsInCart;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getCustomerFavoriteCount() {
        return customerFavoriteCount;
    }

    public void setCustomerFavoriteCount(String customerFavoriteCount) {
        this.customerFavoriteCount = customerFavoriteCount;
    }

    public String getCustomerOrdersCount() {
        return customerOrdersCount;
    }

    public void setCustomerOrdersCount(String customerOrdersCount) {
        this.customerOrdersCount = customerOrdersCount;
    }

    public String getCustomerOrdersTotal() {
        return customerOrdersTotal;
    }

    public void setCustomerOrdersTotal(String customerOrdersTotal) {
        this.customerOrdersTotal = customerOrdersTotal;
    }

    public String getMemberSince() {
        return memberSince;
    }

    public void setMemberSince(String memberSince) {
        this.memberSince = memberSince;
    }

    public String getRewardsMember() {
        return rewardsMember;
    }

    public void setRewardsMember(String rewardsMember) {
        this.rewardsMember = rewardsMember;
    }

    public String getSignInType() {
        return signInType;
    }

    public void setSignInType(String signInType) {
        this.signInType = signInType;
    }

    public String getPurchaseID() {
        return purchaseID;
    }

    public void setPurchaseID(String purchaseID) {
        this.purchaseID = purchaseID;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getShippingCountry() {
        return shippingCountry;
    }

    public void setShippingCountry(String shippingCountry) {
        this.shippingCountry = shippingCountry;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZIP() {
        return ZIP;
    }

    public void setZIP(String ZIP) {
        this.ZIP = ZIP;
    }

    public String getPromotionalCode() {
        return promotionalCode;
    }

    public void setPromotionalCode(String promotionalCode) {
        this.promotionalCode = promotionalCode;
    }

    public String getPe() {
        return pe;
    }

    public void setPe(String pe) {
        this.pe = pe;
    }

    public String getPev2() {
        return pev2;
    }

    /**
     * Writes the same value to c22, so both keys carry it in getMap unless setC22 is called
     * afterwards.
     */
    public void setPev2(String pev2) {
        this.pev2 = pev2;
        this.c22 = pev2;
    }

    public String getLanguageCurrency() {
        return LanguageCurrency;
    }

    public void setLanguageCurrency(String languageCurrency) {
        LanguageCurrency = languageCurrency;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getColorSwatchPageType() {
        return colorSwatchPageType;
    }

    public void setColorSwatchPageType(String colorSwatchPageType) {
        this.colorSwatchPageType = colorSwatchPageType;
    }

    public String getTypeAheadValue() {
        return typeAheadValue;
    }

    public void setTypeAheadValue(String typeAheadValue) {
        this.typeAheadValue = typeAheadValue;
    }

    public String getTypeAheadCharacters() {
        return typeAheadCharacters;
    }

    public void setTypeAheadCharacters(String typeAheadCharacters) {
        this.typeAheadCharacters = typeAheadCharacters;
    }

    public String getTypeAheadSuggestions() {
        return typeAheadSuggestions;
    }

    public void setTypeAheadSuggestions(String typeAheadSuggestions) {
        this.typeAheadSuggestions = typeAheadSuggestions;
    }

    @SuppressWarnings("unused")
    public String getTypeAheadSelectionRanking() {
        return typeAheadSelectionRanking;
    }

    public void setTypeAheadSelectionRanking(String typeAheadSelectionRanking) {
        this.typeAheadSelectionRanking = typeAheadSelectionRanking;
    }

    @SuppressWarnings("unused")
    public String getFavoriteTeam() {
        return favoriteTeam;
    }

    public void setFavoriteTeam(String favoriteTeam) {
        this.favoriteTeam = favoriteTeam;
    }

    public String getErrorHash() {
        return errorHash;
    }

    public void setErrorHash(String errorHash) {
        this.errorHash = errorHash;
    }

    @SuppressWarnings("unused")
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getPageLayout() {
        return pageLayout;
    }

    public void setPageLayout(String pageLayout) {
        this.pageLayout = pageLayout;
    }

    public String getC22() {
        return c22;
    }

    /**
     * Overrides the copy that setPev2 placed in c22, so calling it before setPev2 has no lasting
     * effect.
     */
    public void setC22(String c22) {
        this.c22 = c22;
    }


    public Map<String, String> getMap() {
        final Map<String, String> resultMap = new TreeMap<>(new OmnitureKeyComparator());
        // getDeclaredFields covers only fields declared here, not inherited ones; its order is
        // unspecified, which the sorted map hides.
        for (Field field : this.getClass().getDeclaredFields()) {
            final SerializedName annotation = field.getAnnotation(SerializedName.class);
            // Unannotated fields such as TAG are skipped, so only tracking values enter the map.
            if (annotation != null) {
                final String key = getPrependedKey(annotation.value());
                // Private fields need setAccessible(true) before field.get can read them.
                field.setAccessible(true);
                String fieldValueAsString = "";
                try {
                    // Every annotated field is a String, so the cast holds; an unset field yields
                    // null, which replaces the "" default.
                    fieldValueAsString = (String)field.get(this);
                }
                catch (IllegalAccessException ignored) { }
                // Keys are unique per field; the comparator decides ordering, and an equal
                // comparison would replace the earlier entry.
                resultMap.put(key, fieldValueAsString);
            }
        }
        return resultMap;
    }

    /**
     * Keys already starting with "c.a." and keys matching an enum name ignoring case are returned
     * unchanged; all others gain a "c." prefix. For example, "AppVersion" becomes "c.AppVersion",
     * "c.a.Resolution" stays as is, and "ZIP" and "State" stay because they match zip and state.
     */
    private String getPrependedKey(String key) {
        if(key.startsWith("c.a.") || needToRemoveOmniturePrefixC(key)) {
            return key;
        }
        else {
            return "c." + key;
        }
    }

    /**
     * Scans all enum constants linearly with equalsIgnoreCase, so "purchaseID", "PURCHASEID" and
     * "purchaseid" all count as a match.
     */
    private boolean needToRemoveOmniturePrefixC(String key) {
        for(OmnitureFieldsWhichDoNotNeedPrepending name : OmnitureFieldsWhichDoNotNeedPrepending.values()) {
            if(name.name().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }


    // Enum names are compared, ignoring case, against the serialized field names
    @SuppressWarnings("unused")
    private enum OmnitureFieldsWhichDoNotNeedPrepending {
        /**
         * Listing a name here stops getPrependedKey from adding "c."; removing one changes that
         * field's emitted key, e.g. "events" would become "c.events".
         */
        events, products, pageName, pe, pev2, c22, purchaseID, state, t, zip, cc, aid, ce, aqb, vid, ts, aqe
    }


    static final class OmnitureKeys {
        static final String AID = "aid";
        static final String CE = "ce";
        static final String VID = "vid";
        static final String APP_VERSION = "AppVersion";
        static final String CC = "cc";
        static final String CAMPAIGN_CODE = "CampaignCode";
        static final String CLICK_INTERACTION = "ClickInteraction";
        /**
         * The constant name differs from its value: PW holds "pe", matching the enum entry pe, so
         * the key stays "pe".
         */
        static final String PW = "pe";
        static final String CLIENT_IP = "ClientIP";
        static final String EVENTS = "events";
        static final String HOSTNAME = "Hostname";
        static final String INTERNAL_CAMPAIGN = "InternalCampaign";
        static final String MOBILE_B_COOKIE = "MobileBcookie";
        static final String PAGE_NAME = "pageName";
        static final String PAGE_TYPE = "PageType";
        static final String PAGE_LAYOUT = "PageLayout";
        static final String PARTNER_SITE_ID_PSID = "PartnerSiteIDPSID";
        static final String TCS_VERSION = "ScodeTCSVersion";
        static final String SESSION_ID = "SessionID";
        static final String USER_AGENT = "UserAgent";
        static final String ACTION = "action";
        /**
         * The five keys starting "c.a." are emitted unchanged because getPrependedKey passes that
         * prefix through.
         */
        static final String RESOLUTION = "c.a.Resolution";
        static final String DEVICE_NAME = "c.a.DeviceName";
        static final String APP_ID = "c.a.AppID";
        static final String OS_VERSION = "c.a.OSVersion";
        static final String CARRIER_NAME = "c.a.CarrierName";
        static final String PRODUCT_FINDING_METHOD = "ProductFindingMethod";
        static final String PRODUCT_IS_ON_SALE = "ProductIsOnSale";
        static final String PRODUCTS = "products";
        static final String STOCK_STATUS = "StockStatus";
        static final String DEPARTMENT_NAME = "DepartmentName";
        static final String SUB_DEPARTMENT_NAME = "SubDepartmentName";
        static final String TEAM_NAME = "TeamName";
        static final String CURRENT_PAGE_URL = "CurrentPageUrl";
        static final String FILTER_CATEGORY = "FilterCategory";
        static final String FILTER_CATEGORY_STACKED = "FilterCategoryStacked";
        static final String FILTER_SELECTION = "FilterSelection";
        static final String FILTER_SELECTION_STACKED = "FilterSelectionStacked";
        static final String LEAGUE_NAME = "LeagueName";
        static final String SEARCH_RESULTS_COUNT = "SearchResultsCount";
        static final String SEARCH_RESULTS_PAGES = "SearchResultsPages";
        static final String INTERNAL_SEARCH_TERM = "InternalSearchTerm";
        static final String INTERNAL_SEARCH_TYPE = "InternalSearchType";
        static final String INTERNAL_SEARCH_ORIGINATION_PAGE = "InternalSearchOriginationPage";
        static final String INTERNAL_SEARCH_ORIGINATION_PAGE_TYPE = "InternalSearchOriginationPageType";
        static final String ACCOUNT_TYPE = "AccountType";
        static final String CUSTOMER_FAVORITE_COUNT = "CustomerFavoriteCount";
        static final String ITEMS_IN_CART = "ItemsInCart";
        static final String CUSTOMER_ORDERS_COUNT = "CustomerOrdersCount";
        static final String CUSTOMER_ORDERS_TOTAL = "CustomerOrdersTotal";
        static final String MEMBER_SINCE = "MemberSince";
        static final String REWARDS_MEMBER = "RewardsMember";
        static final String SIGN_IN_TYPE = "SignInType";
        static final String PURCHASE_ID = "purchaseID";
        static final String PAYMENT_METHOD = "PaymentMethod";
        static final String SHIPPING_COUNTRY = "ShippingCountry";
        static final String SHIPPING_METHOD = "ShippingMethod";
        /**
         * "State" and "ZIP" match the enum entries state and zip only because the comparison
         * ignores case, so they keep no "c." prefix.
         */
        static final String STATE = "State";
        static final String ZIP = "ZIP";
        /**
         * "AQB" and "AQE" likewise match aqb and aqe ignoring case and are emitted without a
         * prefix.
         */
        static final String AQB = "AQB";
        static final String PEV2 = "pev2";
        static final String C22 = "c22";
        static final String TYPE_AHEAD_VALUE = "TypeAheadValue";
        static final String TYPE_AHEAD_CHARACTERS = "TypeAheadCharacters";
        static final String TYPE_AHEAD_SUGGESTIONS = "TypeAheadSuggestions";
        static final String TYPE_AHEAD_SELECTION_RANKING = "TypeAheadSelectionRanking";
        static final String TS = "ts";
        static final String AQE = "AQE";
        static final String LANGUAGE_CURRENCY = "LanguageCurrency";
        static final String FAVORITE_TEAM = "FavoriteTeam";
        static final String COLOR_SWATCH_PAGE_TYPE = "ColorSwatchPageType";
        static final String SIZES_AVAILABLE = "SizesAvailable";
        static final String SIZES_NOT_AVAILABLE = "SizesNotAvailable";
        static final String PROMOTIONAL_CODE = "PromotionalCode";
        static final String ERROR_HASH = "ErrorHash";
        static final String ERROR_MESSAGE = "ErrorMessage";
    }
}

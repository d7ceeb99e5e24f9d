/*
 * Holds the fixed strings that tracking code puts into events: event ids, link and page labels,
 * currency and action codes, the destination rsids and a timestamp pattern. The class is abstract
 * so it cannot be instantiated directly, and every member is a public static final String.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

public abstract class TrackingStrings {

    public static final String MY_ACCOUNT_WITH_SPACES_CAPITALIZED = "My Account";
    public static final String MY_ACCOUNT_LOWERCASE_NO_SPACES = "myaccount";

    /**
     * Refers to EVENT30 and EVENT15 before they are declared, which compiles because they are
     * qualified by class name; as constant string literals they are inlined, so the value is
     * event30,event15 and never null,null.
     */
    public static final String STANDARD_TRACKING_EVENTS_30_15 = String.format("%s,%s",
            TrackingStrings.EVENT30,
            TrackingStrings.EVENT15);

    /**
     * Used by TrackingManager's rsid choice: the production value is the release fallback when
     * site settings give no account, and the sandbox value is used for every debuggable build.
     */
    public static final String DEFAULT_PRODUCTION_OMNITURE_DESTINATION = "fanmobileappdev";
    public static final String DEFAULT_IN_DEVELOPMENT_OMNITURE_SANDBOX_DESTINATION = "fanmobileappsandbox";

    public static final String USD = "USD";
    public static final String AQB = "AQB";
    public static final String AQE = "AQE";
    public static final String CHECKOUT = "checkout";
    public static final String PURCHASE = "purchase";
    public static final String LOG_OUT = "logout";
    public static final String LNK_O = "lnk_o";
    public static final String C_DOT = "c.";
    public static final String C_DOT_A_DOT = "c.a.";
    /**
     * Pattern with a numeric zone offset (Z), unlike the two zone-less patterns used for user
     * creation dates.
     */
    public static final String OMNITURE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";


    public static final String CHECKOUT_ADD_CREDIT_CARD = "checkoutaddcreditcard";

    public static final String LOGIN_TYPE_TRACKING = "Login Type Tracking";
    public static final String DIRECT = "Direct";
    public static final String EXISTING = "Existing";
    public static final String EDIT_ADDRESS = "Edit Address";
    public static final String ADD_CREDIT_CARD = "Add Credit Card";
    public static final String FAVORITE_TEAM = "Favorite Team";

    public static final String EVENT1 = "event1";
    public static final String EVENT5 = "event5";
    public static final String EVENT8 = "event8";
    public static final String EVENT9 = "event9";
    public static final String EVENT10 = "event10";
    public static final String EVENT11 = "event11";
    public static final String EVENT12 = "event12";
    public static final String EVENT13 = "event13";
    public static final String EVENT14 = "event14";
    public static final String EVENT15 = "event15";
    public static final String EVENT30 = "event30";
    public static final String EVENT48 = "event48";
    /**
     * doFavoriteTracking sends EVENT49 when a favorite team is added and EVENT50 when one is
     * removed.
     */
    public static final String EVENT49 = "event49";
    public static final String EVENT50 = "event50";
    public static final String EVENT51 = "event51";
    public static final String EVENT52 = "event52";
    public static final String EVENT60 = "event60";
    public static final String EVENT65 = "event65";

    public static final String ONE = "1";
    /**
     * Key of the msrp pair at the end of the product string built by
     * getProductSpecificInformation.
     */
    public static final String EVAR_22 = "eVar22";

}

package com.dalbenex.android_dalbenex_sdk3.managers;

import android.net.Uri;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.BaseDalbenexActivity;
import com.dalbenex.android_dalbenex_sdk3.tracking.TrackingManager;
import com.dalbenex.android_dalbenex_sdk3.utils.Navigator;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

/**
 * Manages our deeplink related tasks
 */
public class DeeplinkManager {

    private static final String TAG = "Deep link manager";

    // Deeplink-related constants
    private static final String TRACKING_CAMPAIGN_CODE_PARAM = "source";
    private static final String PRODUCT_ID_KEY = "productId";
    public static final String TEAM_NAME = "teamName";
    public static final String LEAGUE_NAME = "leagueName";

    /**
     * valueOfIgnoreCase maps null to UNDEFINED. Unknown text makes valueOf throw
     * IllegalArgumentException, which parseAuthority turns into UNDEFINED.
     */
    protected enum DeeplinkTargetAuthority {
        ACCOUNT,
        CART,
        HOMESCREEN,
        PRODUCT,
        SEARCH,
        UNDEFINED;

        public static DeeplinkTargetAuthority valueOfIgnoreCase(String text) {
            if (text == null) {
                return UNDEFINED;
            }

            return valueOf(text.toUpperCase());
        }
    }

    private static DeeplinkManager deeplinkManager;

    /**
     * Created on first call. The lock keeps two threads from each building an instance.
     */
    public static DeeplinkManager getInstance() {
        synchronized (DeeplinkManager.class) {
            if (null == deeplinkManager) {
                deeplinkManager = new DeeplinkManager();
            }
        }
        return deeplinkManager;
    }

    /**
     * Returns the store-start Deeplink (if any was supplied)
     * @return the store-start deeplink, or null if none was set
     */
    public String getStoreStartDeeplink() {
        return storeStartDeeplink;
    }

    /**
     * If a store-start Deeplink was set (by the parent app and passed in at
     *  launch to the SDK), this will attempt to parse the deeplink and launch
     *  the correct activity within the SDK.  If an unknown/invalid deeplink was
     *  specified, then we simply launch the home screen.
     *
     * NOTE: While we keep this method public, it's intended for internal use
     *  by the SDK ONLY.  The parent app shouldn't be calling this.
     * @param activity activity used to launch the target screen
     */
    public void startDeeplinkActivity(final BaseDalbenexActivity activity) {

        // Handle the no deeplink case by sending them to home screen
        if(StringUtils.isEmpty(storeStartDeeplink)) {
            Navigator.launchHome(activity);
            return;
        }

        // Both parses remove whitespace from the stored link on their own.
        DeeplinkTargetAuthority authority = parseAuthority(storeStartDeeplink);
        final Map<String, String> deeplinkParams = parseDeeplinkParams(storeStartDeeplink);

        // Turn on tracking based on tracking code which may be embedded on the deeplink
        try {
            // Tracking is wrapped so that any failure there is only logged and never stops
            // navigation.
            String trackingCampaignCode = deeplinkParams.get(TRACKING_CAMPAIGN_CODE_PARAM);

            // Only actually turn on tracking if a non-empty campaign code is in the deeplink
            // (we don't want tracking OFF to call this function and outright turn tracking ON)
            if(!StringUtils.isBlank(trackingCampaignCode)) {
                TrackingManager.setPushNotificationOneTimeTrackingValue(trackingCampaignCode);
            }
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
        }

        // Now that we've handled common params, let's go to the correct activity
        switch(authority) {
            case HOMESCREEN:
                Navigator.launchHome(activity);
                break;
            case PRODUCT:

                String productIdAsString = deeplinkParams.get(PRODUCT_ID_KEY);
                // A missing or empty productId falls back to the home screen.
                if(StringUtils.isEmpty(productIdAsString)) {
                    Navigator.launchHome(activity);
                    return;
                }

                long productId;
                try {
                    // For example "42" gives 42. "4a", or a number beyond long range, throws
                    // NumberFormatException, a subclass of IllegalArgumentException, and goes
                    // home.
                    productId = Long.parseLong(productIdAsString);
                } catch (IllegalArgumentException e) {
                    Navigator.launchHome(activity);
                    return;
                }
                Navigator.launchProduct(activity, productId, null, null, null, null, null, false, "deeplink");
                break;
            case SEARCH:
                // Search receives the whole deeplink, not a single parameter.
                Navigator.launchSearchResults(activity, storeStartDeeplink, false, true);
                break;
            case CART:
                Navigator.launchCart(activity);
                break;
            case ACCOUNT:
                Navigator.launchAccount(activity);
                break;
            case UNDEFINED:
                // Intentional fall-through.  Simply launch to home screen.
            default:
                Navigator.launchHome(activity);
        }
    }

    /**
     * Takes an absolute URI deep link and returns the authority
     * @param link Input absolute URI
     * @return the matching authority, or UNDEFINED if it can't be parsed
     */
    protected DeeplinkTargetAuthority parseAuthority(final String link) {
        if (StringUtils.isEmpty(link)) {
            return DeeplinkTargetAuthority.UNDEFINED;
        }

        String uriAuthority;

        try {
            // Whitespace is removed first, since a space would make the URI constructor throw and
            // the link would become UNDEFINED.
            String parsableString = StringUtils.removeWhiteSpace(link);
            URI uri = new URI(parsableString);
            uriAuthority = uri.getAuthority();
        } catch (URISyntaxException e) {
            return DeeplinkTargetAuthority.UNDEFINED;
        }

        try {
            return DeeplinkTargetAuthority.valueOfIgnoreCase(uriAuthority);
        } catch (IllegalArgumentException e) {
            return DeeplinkTargetAuthority.UNDEFINED;
        }
    }

    /**
     * Take in a Deep Link and return a map of parameter keys to their values
     *
     * @param link Deep link
     * @return Map of parameter keys to parameter values on the deep link
     */
    public static Map<String, String> parseDeeplinkParams(final String link) {
        // Always returns a new mutable map, empty for null or empty input, so callers can call
        // get() without a null check.
        if (StringUtils.isEmpty(link)) {
            return new HashMap<>();
        }

        Map<String, String> deeplinkParamsMap = new HashMap<>();
        String parsableDeeplink = StringUtils.removeWhiteSpace(link);
        Uri uri = Uri.parse(parsableDeeplink);

        for (String key :  uri.getQueryParameterNames()) {
            deeplinkParamsMap.put(key, uri.getQueryParameter(key));
        }

        return deeplinkParamsMap;
    }

    private DeeplinkManager(){}

    /**
     * Null until set. hasDeepLink and startDeeplinkActivity treat null and empty alike.
     */
    private String storeStartDeeplink;

    public void setStoreStartDeeplink(String storeStartDeeplink) {
        this.storeStartDeeplink = storeStartDeeplink;
    }

    public boolean hasDeepLink() {
        return !StringUtils.isEmpty(storeStartDeeplink);
    }
}

/*
 * Builds and sends analytics hits. Callers fill an OmnitureEvent, and track drops blank values,
 * URL-encodes the rest into a query string and requests a URL built from the base, an rsid chosen
 * by build type and site settings, and a random number, all on a background executor. Helper
 * methods format the strings that events carry: lowercase colon-joined page names prefixed with a
 * branded key taken from the store token's team and league, comma lists, product strings and
 * dates. Static fields hold state shared across calls: the cached key, a push value that is read
 * once and then cleared, and the last visited page name and type.
 */
package com.dalbenex.android_dalbenex_sdk3.tracking;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Product;
import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.Team;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.MiscFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.SiteSettingsFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.managers.FusedDataManagers.StoreTokenFusedDataManager;
import com.dalbenex.android_dalbenex_sdk3.networking.DalbenexApi;
import com.dalbenex.android_dalbenex_sdk3.utils.ConfigUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.StringUtils;
import com.dalbenex.android_dalbenex_sdk3.utils.ThreadUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class TrackingManager {
    private static final String TAG = "Tracking Manager";
    /**
     * Fixed prefix of every hit URL; track appends the rsid, a "5/" segment, the encoded scode
     * version and a random number.
     */
    private static final String OMNITURE_BASE_URL = "https://dalbenex.112.2o7.net/b/ss/";

    /**
     * Computed once by getBrandedTrackingKey and kept for the life of the process; nothing here
     * resets it, so a later change of team or league in the store token is not reflected.
     */
    private static String brandedTrackingKey;
    /**
     * Set by setPushNotificationOneTimeTrackingValue and cleared by the first consume call.
     */
    private static String pushNotificationOneTimeTrackingValue;
    /**
     * Last page name and type recorded through the package-private accessors at the end; plain
     * static fields shared by every caller.
     */
    private static String latestPageName;
    private static String latestPageType;

    /**
     * Every member is static, so the private constructor keeps instances from being made.
     */
    private TrackingManager() { }

    //Be sure to set any events you want included in this event!

    public static void track(final OmnitureEvent event) {
        // The work runs on ThreadUtils' executor, so track returns at once and callers never see
        // the outcome or any exception.
        ThreadUtils.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> map = event.getMap();

                    //remove values we don't want to track
                    Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
                    // Entries are removed through the iterator so the map can be edited while it
                    // is walked; this changes the map getMap returned, and blank values are never
                    // sent as empty parameters.
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> next = iterator.next();
                        if (StringUtils.isBlank(next.getValue())) {
                            iterator.remove();
                        }
                    }

                    String encodedQueryString = buildEncodedQueryString(map);

                    String rsid = getOmnitureRsid();
                    // A fresh random integer, possibly negative, makes the path of each hit
                    // differ.
                    String randomNumber = new Integer(new Random().nextInt()).toString();
                    // Encoded on its own because it becomes a path segment rather than a query
                    // parameter.
                    String encodedScodeTCSVersion = URLEncoder.encode(event.getScodeTCSVersion(), "UTF-8");
                    String queryValue = encodedScodeTCSVersion
                            + "/"
                            + randomNumber
                            + "?"
                            + encodedQueryString;
                    // Resulting shape is base + rsid + "/5/" + version + "/" + random + "?" +
                    // query; for example, rsid fanmobileappsandbox, version v1, random 7 and map
                    // {pageName=a b} end in fanmobileappsandbox/5/v1/7?pageName=a+b.
                    String fullUrl = OMNITURE_BASE_URL
                            + rsid
                            + "/"
                            + "5/"
                            + queryValue;

                    // execute() blocks the executor thread; the response only decides which
                    // verbose log line is written, and a failed hit is not retried.
                    if (DalbenexApi.callUrlWithClient(DalbenexApi.getOmnitureClient(event.getAppID()), fullUrl)
                            .execute().isSuccessful()) {
                        FanLog.v(TAG, String.format("Omniture event %s sent successfully", queryValue));
                    } else {
                        FanLog.v(TAG, String.format("Failure sending omniture event %s", queryValue));
                    }

                } catch (Exception e) {
                    // Any failure, whether in encoding, URL building or the network call, is
                    // logged at debug level and dropped, so the runnable never throws.
                    FanLog.d(TAG, "Squelching exception during tracking", e);
                }
            }
        });
    }

    //Builds a lowercase, colon-separated page name prefixed with the branded tracking key;
    //null parts are skipped
    public static String createPageNameBreadCrumb(String... pageNameParts) {
        StringBuilder builder = new StringBuilder();
        // The branded key always leads, so key lg:home club with parts ("My Favorites", null,
        // "Add") gives lg:home club:my favorites:add.
        builder.append(getBrandedTrackingKey());
        builder.append(":");
        for (String part : pageNameParts) {
            if (part != null) {
                builder.append(part);
                builder.append(":");
            }
        }
        // The builder always holds at least the colon after the key, so this always removes
        // exactly one trailing colon; with no parts the result is just the key.
        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }
        return StringUtils.toLowerCase(builder.toString(), Locale.US);
    }

    /**
     * Returns null, not an empty string, for a null or empty list; otherwise it joins in list
     * order with no spaces, so [a, b, c] gives a,b,c.
     */
    public static String getTrackingCommaSeparatedList(List<String> scopes) {
        if (scopes == null || scopes.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Iterator<String> iterator = scopes.iterator();
             iterator.hasNext(); ) {
            String scope = iterator.next();
            builder.append(scope);
            if (iterator.hasNext()) {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    public static String getProductSpecificInformation(Product product, int quantity, long msrpValue) {
        // Delegates with the product's id and the toString of its sale price as the price field.
        return getProductSpecificInformation(product.getProductId(), quantity, msrpValue, product.getSalePrice().toString());
    }

    public static String getProductSpecificInformation(long productId, int quantity, long msrpValue, String price) {
        String msrpString = Long.toString(msrpValue);

        // With productId 42, quantity 2, price 19.99 and msrp 2500 this gives
        // ;42;2;19.99;;eVar22=2500; Locale.ROOT keeps the %d digits ASCII whatever the device
        // locale.
        String format = ";%d;%d;%s;;%s=%s";

        String productString = String.format(Locale.ROOT, format, productId, quantity, price,
                TrackingStrings.EVAR_22, msrpString);

        return productString;
    }

    public static void doFavoriteTracking(Context context, Team team, boolean isAddingFavorite) {
        String teamName = team.getName();
        String leagueName = team.getLeagueName();

        doFavoriteTracking(context, leagueName, teamName, isAddingFavorite);
    }

    public static void doFavoriteTracking(Context context, String leagueName, String teamName, boolean isAddingFavorite) {
        try {
            OmnitureEvent omnitureEvent = new OmnitureEvent(context);
            // Team comes before league here (home club:lg after lowercasing), the reverse of the
            // league:team order used in the branded key.
            String teamAndLeagueName = teamName + ":" + leagueName;
            omnitureEvent.setFavoriteTeam(StringUtils.toLowerCase(teamAndLeagueName, Locale.ROOT));
            omnitureEvent.setAction("Favorite Team");
            omnitureEvent.setClickInteraction("Favorite Team");
            omnitureEvent.setPageType("AddFavs");
            // The count is read when the event is built, so whether it includes the team being
            // added or removed depends on when the caller updated the favorites list.
            long numberOfFavoriteTeams = MiscFusedDataManager.getInstance().getFavoriteTeams().size();
            omnitureEvent.setCustomerFavoriteCount(Long.toString(numberOfFavoriteTeams));
            omnitureEvent.setPe(TrackingStrings.LNK_O);
            omnitureEvent.setPev2(TrackingStrings.FAVORITE_TEAM);

            String pageName;
            String event;
            // Adding maps to EVENT49 and the add favorites page; removing maps to EVENT50 and the
            // delete favorites page.
            if (isAddingFavorite) {
                pageName = TrackingManager.createPageNameBreadCrumb("my favorites", "add favorites");
                event = TrackingStrings.EVENT49;
            } else {
                pageName = TrackingManager.createPageNameBreadCrumb("my favorites", "delete favorites");
                event = TrackingStrings.EVENT50;
            }

            omnitureEvent.setPageName(pageName);
            omnitureEvent.setEvents(event);

            TrackingManager.track(omnitureEvent);
        } catch (Exception e) {
            // Failures while building the event are logged at error level and not rethrown;
            // failures while sending are handled inside track.
            FanLog.e(TAG, "Exception", e);
        }
    }

    /**
     * Debuggable builds always use the sandbox destination and ignore site settings; release
     * builds use the site's account when it is non-null, else the production default.
     */
    private static String getOmnitureRsid() {
        if (ConfigUtils.isDebuggableBuild()) {
            return TrackingStrings.DEFAULT_IN_DEVELOPMENT_OMNITURE_SANDBOX_DESTINATION;
        } else {
            String omnitureAccount = SiteSettingsFusedDataManager.getInstance().getOmnitureAccount();
            if (omnitureAccount != null) {
                return omnitureAccount;
            } else {
                return TrackingStrings.DEFAULT_PRODUCTION_OMNITURE_DESTINATION;
            }
        }
    }

    /**
     * Joins key=value pairs with & in the map's iteration order, encoding both sides as UTF-8 form
     * data so a space becomes +; an empty map yields an empty string.
     */
    private static String buildEncodedQueryString(Map<String, String> map) throws UnsupportedEncodingException {
        StringBuilder encodedQueryBuilder = new StringBuilder();

        for (Map.Entry<String, String> valueEntry : map.entrySet()) {
            String key = valueEntry.getKey();
            String value = valueEntry.getValue();
            String paramKey = URLEncoder.encode(key, "UTF-8");
            String paramValue = URLEncoder.encode(value, "UTF-8");
            encodedQueryBuilder.append(paramKey)
                    .append("=")
                    .append(paramValue)
                    .append("&");
        }
        if (encodedQueryBuilder.length() > 0) {
            //delete final &
            encodedQueryBuilder.deleteCharAt(encodedQueryBuilder.length() - 1);
        }
        return encodedQueryBuilder.toString();
    }


    public static void setPushNotificationOneTimeTrackingValue(String pushNotificationOneTimeTrackingValue) {
        TrackingManager.pushNotificationOneTimeTrackingValue = pushNotificationOneTimeTrackingValue;
    }

    /**
     * Returns the stored value and clears it, so only the first call after a set sees it; later
     * calls get null until it is set again.
     */
    public static String consumePushNotificationOneTimeTrackingValue() {
        String value = TrackingManager.pushNotificationOneTimeTrackingValue;
        TrackingManager.pushNotificationOneTimeTrackingValue = null;
        return value;
    }

    @Nullable
    public static String getColonSeparatedValues(String... items) {
        try {
            // Returns null for null or no items; if every item is null the result is an empty
            // string, not null.
            if (items == null || items.length == 0) {
                return null;
            }
            StringBuilder builder = new StringBuilder();
            // Null items are skipped, so ("Home", null, "Scores") gives home:scores.
            for (String item : items) {
                if (item != null) {
                    builder.append(item);
                    builder.append(":");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            return StringUtils.toLowerCase(builder.toString(), Locale.US);
        } catch (Exception e) {
            FanLog.v(TAG, "Error preparing analytics", e);
            return null;
        }
    }

    /**
     * Reformats a timestamp of the form yyyy-MM-dd'T'HH:mm:ss.SSS as MM-dd-yyyy, and both formats
     * use the default time zone, so the day is not shifted. DateFormat.parse stops after the
     * pattern, so trailing text is ignored, and input that does not match returns null.
     */
    public static String userCreationDateStringToOmnitureExpectedValue(String creationDateString) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            Date date = simpleDateFormat.parse(creationDateString);

            //MM-dd-yyyy
            simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
            String convertedDate = simpleDateFormat.format(date);
            return convertedDate;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String getBrandedTrackingKey() {
        if (brandedTrackingKey == null) {
            // Built on first use; both names are lowercased with Locale.US, and underscores in the
            // team name become spaces.
            String teamName = StoreTokenFusedDataManager.getInstance().getTeamName().toLowerCase(Locale.US).replace('_', ' ');
            String leagueName = StoreTokenFusedDataManager.getInstance().getLeagueName().toLowerCase(Locale.US);

            // A team equal to its league gives the league alone, an in-house app gives the team
            // alone, and otherwise the key is league:team, so team HOME_CLUB with league LG gives
            // lg:home club.
            if (teamName.equals(leagueName)) {
                brandedTrackingKey = leagueName;
            } else {
                if (ConfigUtils.isInHouseApp()) {
                    brandedTrackingKey = teamName;
                } else {
                    brandedTrackingKey = leagueName + ":" + teamName;
                }
            }
        }
        return brandedTrackingKey;
    }

    /**
     * Package-private, so only classes in this tracking package record or read the last visited
     * page.
     */
    static void setLatestVisitedPageName(String latestPageName) {
        TrackingManager.latestPageName = latestPageName;
    }

    static String getLatestVisitedPageName() {
        return latestPageName;
    }

    static String getLatestVisitedPageType() {
        return latestPageType;
    }

    static void setLatestVisitedPageType(String latestPageType) {
        TrackingManager.latestPageType = latestPageType;
    }
}

package com.dalbenex.android_dalbenex_sdk3.utils;

import android.net.Uri;

import com.dalbenex.android_dalbenex_sdk3.FanLog;

/**
 * The utils class for urls and part of links.
 */
public class UrlUtils {

    private static final String TAG = "UrlUtils";

    /**
     * Joined as "v1/api/" after the host in scrubUrl.
     */
    public static final String PATH_SEGMENT_PART_1 = "v1";
    public static final String PATH_SEGMENT_PART_2 = "api";

    private static final String LEAGUE_NAME = "leagueName";

    /**
     * Takes a url {@link String} and extracts the leagueName query parameter from it if possible.  Will not intelligently parse out multiple leagues that
     * may be embedded in a search term.
     *
     * @return The value of the leagueName parameter.  Returns an empty {@link String} if not found.
     */
    public static String getLeagueNameFromUrl(final String search) {
        if (StringUtils.isEmpty(search)) {
            FanLog.w(TAG, "Attempted to parse an empty url");

            return "";
        }

        String query = scrubUrl(search, "http://gateway.example/");
        Uri uri = Uri.parse(query);
        // The key match ignores case, and the first matching key wins. The value comes back
        // decoded.
        for (String key: uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(key);
            if (LEAGUE_NAME.equalsIgnoreCase(key)) {
                return value;
            }
        }

        return "";
    }

    /**
     * Replaces the special scheme (dalbenex://) with the given host followed by v1/api/,
     * encodes square brackets and braces, and upper-cases encoded brackets (%5b, %5d).
     *
     * @param urlString the input url string
     * @param host      the host to put in place of the special scheme
     * @return the scrubbed url string
     */
    public static String scrubUrl(final String urlString, final String host) {
        return urlString
                .replace("[", "%5B")
                .replace("]", "%5D")
                .replace("{", "%7B")
                .replace("}", "%7D")
                .replaceAll("%5b", "%5B")
                .replaceAll("%5d", "%5D")
                .replaceAll("dalbenex:\\/\\/", host + PATH_SEGMENT_PART_1 + "/" + PATH_SEGMENT_PART_2 + "/");
    }
}

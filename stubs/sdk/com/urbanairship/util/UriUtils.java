/*
 * Stand-in for Urban Airship 9.x's URI helper (urbanairship-core, not served).
 */
package com.urbanairship.util;

import android.net.Uri;

public class UriUtils {

    /**
     * @return the parsed URI, or null for a null value
     */
    public static Uri parse(String value) {
        return value == null ? null : Uri.parse(value);
    }
}

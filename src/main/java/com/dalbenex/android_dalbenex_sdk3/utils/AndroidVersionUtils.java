/*
 * Static checks of the running API level against named release codes; each returns true on that
 * release and on every later one, so callers can guard APIs added in it.
 */
package com.dalbenex.android_dalbenex_sdk3.utils;

import android.os.Build;

public class AndroidVersionUtils {
    public static boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isMarshmallowOrLater(){
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isNougatOrLater(){
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}

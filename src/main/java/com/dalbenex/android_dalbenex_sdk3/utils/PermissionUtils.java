package com.dalbenex.android_dalbenex_sdk3.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    /**
     * Checks if all permissions are granted
     *
     * @param context - Context used for the check
     * @param permissions - String[] of Permission(s) to Check
     */
    public static boolean permissionsAlreadyGranted(@NonNull final Context context, @NonNull final String[] permissions) {
        // Returns false at the first denied permission. An empty array returns true.
        for (String permission: permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }
}

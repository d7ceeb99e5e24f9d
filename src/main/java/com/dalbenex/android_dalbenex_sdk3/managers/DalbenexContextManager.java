/*
 * A ContentProvider whose only real work is in onCreate: it stores the process context as an
 * Application in a static field, initialises SugarContext with it, and exposes it through
 * getApplicationContext. Every data method is a no-op that returns 0 or null.
 */
package com.dalbenex.android_dalbenex_sdk3.managers;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.FanLog;
import com.dalbenex.orm.SugarContext;

/**
 * Content provider used to capture the application context at startup and initialize the ORM.
 */

public class DalbenexContextManager extends ContentProvider {

    private static final String TAG = "DalbenexContextManager";

    /**
     * Stays null until onCreate runs, and also if the context was not an Application, so
     * getApplicationContext can return null.
     */
    private static Application appContext;

    @Override
    public boolean onCreate() {
        Context context = getContext();

        try {
            // The cast throws ClassCastException before init runs, so the ORM is left
            // uninitialised whenever the context is not an Application.
            setAppContext((Application) context);
            SugarContext.init(appContext);
        } catch (ClassCastException e) {
            FanLog.e(TAG, "getContext() returned a non-Application context", e);
        }

        return false;
    }

    private static synchronized void setAppContext(final Application application) {
        appContext = application;
    }

    public static Application getApplicationContext() {
        return appContext;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }
    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

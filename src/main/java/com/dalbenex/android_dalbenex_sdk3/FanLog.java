/*
 * Static methods for the store's logging at verbose, debug, info, warning and error levels. Only
 * verbose, debug and error have overloads that also take a Throwable, which Log writes out with
 * its stack trace.
 */
package com.dalbenex.android_dalbenex_sdk3;

import android.util.Log;

/**
 * The store's log calls. Each one hands on to {@link Log} with the same tag and message.
 */
public class FanLog {

    /**
     * No instance can be made outside the class, so callers use the static methods.
     */
    private FanLog() {

    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void v(String tag, String message, Throwable throwable) {
        Log.v(tag, message, throwable);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}

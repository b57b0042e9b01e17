/*
 * Logs an exception at error level under one fixed tag; String.valueOf turns a null message into
 * "null".
 */
package com.wellaren.util;

import android.util.Log;

public final class ErrorLogger {
    private static final String TAG = "WebsiteBuilder";

    private ErrorLogger() {
    }

    public static void log(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}

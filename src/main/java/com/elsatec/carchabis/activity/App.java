/*
 * Application subclass whose four static helpers pass a tag and message straight to
 * android.util.Log at info, debug, warning and error level, so any class can log without holding a
 * context.
 */
package com.elsatec.carchabis.activity;

import android.app.Application;
import android.util.Log;

/**
 * The application class; its static writeBugLog helpers log through android.util.Log.
 */
public class App extends Application {

    public static void writeBugLogI(String tag, String message) {
        Log.i(tag, message);
    }

    public static void writeBugLogD(String tag, String message) {
        Log.d(tag, message);
    }

    public static void writeBugLogW(String tag, String message) {
        Log.w(tag, message);
    }

    public static void writeBugLogE(String tag, String message) {
        Log.e(tag, message);
    }
}

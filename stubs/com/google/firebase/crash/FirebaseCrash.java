/*
 * Stand-in for Google's com.google.firebase.crash.FirebaseCrash (Firebase crash reporting).
 * Google's crash service is not here: log and report write what they are given to the log
 * (tag "FirebaseCrash"); logcat writes the message to the log with the given priority and tag,
 * as the real logcat does besides recording it.
 * Only the members the built code calls.
 */
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    private static final String TAG = "FirebaseCrash";

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.d(TAG, "log " + message);
    }

    public static void logcat(int level, String tag, String message) {
        Log.println(level, tag, message);
    }

    public static void report(Throwable throwable) {
        Log.e(TAG, "report", throwable);
    }
}

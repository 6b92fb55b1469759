/*
 * Stand-in for com.crashlytics.android.answers.Answers (Fabric's event reporting kit).
 * The reporting service is not here: getInstance hands out one instance per process, and
 * logCustom / logPurchase write the event they are given to the log (tag "Answers").
 * Only the members the built code calls.
 */
package com.crashlytics.android.answers;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Answers extends Kit {
    private static final String TAG = "Answers";
    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.d(TAG, "logCustom " + event.eventName + " " + event.attributes);
    }

    public void logPurchase(PurchaseEvent event) {
        Log.d(TAG, "logPurchase " + event.attributes);
    }
}

/*
 * Stand-in for io.fabric.sdk.android.Fabric (the Fabric reporting SDK's entry point).
 * The reporting service is not here: with() logs the kits it is given (tag "Fabric") and
 * returns the one Fabric of the process.
 * Only the members the built code calls.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";
    private static Fabric singleton;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric();
        }
        for (Kit kit : kits) {
            Log.d(TAG, "with " + kit.getClass().getName());
        }
        return singleton;
    }
}

/*
 * Stand-in for com.crashlytics.android.Crashlytics (Fabric's crash reporting kit).
 * The reporting service is not here; the built code only creates the kit and passes it to
 * Fabric.with, which logs it.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}

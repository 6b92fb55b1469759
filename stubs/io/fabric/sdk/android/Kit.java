/*
 * Stand-in for io.fabric.sdk.android.Kit (the base of the Fabric SDK's kits, e.g. Crashlytics,
 * Answers). The built code only passes kits to Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

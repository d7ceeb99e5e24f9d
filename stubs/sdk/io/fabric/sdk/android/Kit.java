/*
 * Stand-in for Fabric's kit (io.fabric.sdk.android:fabric, not served): a part that Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}

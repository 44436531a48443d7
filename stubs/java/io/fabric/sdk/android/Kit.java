/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit, written for this project: the base type of the
 * kits passed to Fabric.with.
 */
package io.fabric.sdk.android;

/**
 * Unlike this stub, Fabric's Kit is generic and declares no onInitialize; its kits implement
 * doInBackground, getVersion and getIdentifier.
 */
public abstract class Kit {

    /** Called once by Fabric.with. */
    protected abstract void onInitialize(android.content.Context context);
}

// Stand-in for Fabric's Kit (crash and analytics services): one service handed to Fabric.with.
package io.fabric.sdk.android;

/**
 * Unlike Fabric's Kit, this declares no abstract methods to implement.
 */
public abstract class Kit {
}

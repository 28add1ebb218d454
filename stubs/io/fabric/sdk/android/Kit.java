// Stand-in for Fabric's Kit type (the Fabric SDK is not served as a jar).
package io.fabric.sdk.android;

public abstract class Kit {
}

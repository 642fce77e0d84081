// Stand-in for Fabric's Kit: what Fabric.with(Context, Kit...) starts.
package io.fabric.sdk.android;

public abstract class Kit {
}

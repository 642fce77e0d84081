// Stand-in for Fabric's Kit: what Fabric.a(Context, Kit...) starts.
package io.fabric.sdk.android;

public abstract class Kit {
}

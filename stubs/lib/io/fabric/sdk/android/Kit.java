// Stand-in for Fabric's Kit (Fabric is not served here): a kit that Fabric.with() accepts.
package io.fabric.sdk.android;

public abstract class Kit {
}

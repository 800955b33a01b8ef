// Stand-in for Fabric, which no registry here serves: a kit that Fabric.with takes.
package io.fabric.sdk.android;

public abstract class Kit {
}

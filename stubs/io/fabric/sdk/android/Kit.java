// Stand-in for Fabric's Kit: a service (here only Crashlytics) that Fabric.with sets up.
package io.fabric.sdk.android;

public abstract class Kit {
}

// Stand-in for the Fabric SDK, not served by any registry: the base type of the kits
// passed to Fabric.with(...). Crash reporting is an outside service, so it does nothing.
package io.fabric.sdk.android;

/**
 * Declares no methods, unlike Fabric's Kit.
 */
public abstract class Kit {
}

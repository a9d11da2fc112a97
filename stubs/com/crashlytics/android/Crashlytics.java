// Stand-in for Crashlytics (Fabric kit), not served by any registry: a kit that does
// nothing, passed to Fabric.with(...) in BaseActivity. Crash reporting is an outside service.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Reports nothing, unlike the real Crashlytics kit.
 */
public class Crashlytics extends Kit {
    public Crashlytics() {
    }
}

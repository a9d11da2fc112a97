// Stand-in for the Fabric SDK, not served by any registry: only Fabric.with(Context, Kit...),
// which BaseActivity calls to start Crashlytics. Crash reporting is an outside service,
// so this records nothing and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}

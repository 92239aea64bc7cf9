package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Fabric (not served by any registry): it only logs the kits it is started with.
 */
public class Fabric {

    /** A kit that Fabric starts, such as Crashlytics. */
    public interface Kit {
    }

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started with " + kit);
        }
    }
}

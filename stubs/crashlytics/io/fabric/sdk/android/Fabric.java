package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for Fabric's kit loader: notes the kits it is started with. */
public class Fabric {
    public static void with(Context context, Object... kits) {
        for (Object kit : kits)
            Log.i("Fabric", "started " + kit.getClass().getSimpleName());
    }
}

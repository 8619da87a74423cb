package com.google.android.gms.maps;

import android.content.Context;

/** Stand-in for the Maps SDK's MapsInitializer. The map stand-in needs no set-up: 0 is success. */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}

// Stand-in for com.google.android.gms.maps.MapsInitializer (Google Maps SDK, not served): the
// stand-in renderer needs no set-up, so initialising always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** Returns ConnectionResult.SUCCESS (0). */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}

// Stand-in for com.google.android.gms.maps.GoogleMapOptions (Google Maps SDK, not served): the
// camera a new map starts with.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {

    private CameraPosition camera;

    public GoogleMapOptions() {
    }

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}

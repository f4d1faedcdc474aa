// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK, not served).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /** Moves the centre to latLng and keeps the zoom. */
    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, map) ->
                CameraPosition.builder().target(latLng).zoom(current.zoom).build());
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, map) ->
                CameraPosition.builder().target(latLng).zoom(zoom).build());
    }

    /** Centres the box and takes the largest zoom at which it fits the map, inset by padding px. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, map) ->
                CameraPosition.builder().target(bounds.getCenter()).zoom(map.zoomToFit(bounds, padding)).build());
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, map) -> cameraPosition);
    }
}

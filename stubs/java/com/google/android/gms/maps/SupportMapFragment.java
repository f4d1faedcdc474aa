// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps SDK, not served): a
// fragment that shows a plain surface and hands the stand-in GoogleMap to the callbacks given to
// getMapAsync, on the main looper, once the fragment is created.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private static final String ARG_LATITUDE = "MapOptions.camera.latitude";
    private static final String ARG_LONGITUDE = "MapOptions.camera.longitude";
    private static final String ARG_ZOOM = "MapOptions.camera.zoom";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    /** The options' camera is kept in the arguments, so a re-created fragment starts there too. */
    public static SupportMapFragment newInstance(GoogleMapOptions options) {
        SupportMapFragment fragment = new SupportMapFragment();
        Bundle args = new Bundle();
        CameraPosition camera = options.getCamera();
        if (camera != null) {
            args.putDouble(ARG_LATITUDE, camera.target.latitude);
            args.putDouble(ARG_LONGITUDE, camera.target.longitude);
            args.putFloat(ARG_ZOOM, camera.zoom);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /** Must be called on the main thread; the callback runs on it once the map exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            GoogleMap ready = map;
            mainHandler.post(() -> callback.onMapReady(ready));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the arguments' camera is used, so a re-created fragment loses any later camera
        // moves, which the SDK would restore.
        map = new GoogleMap(initialCamera());
        for (OnMapReadyCallback callback : waiting) getMapAsync(callback);
        waiting.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View surface = new View(inflater.getContext());
        surface.setBackgroundColor(GoogleMap.SURFACE_COLOR);
        map.setSurface(surface);
        return surface;
    }

    private CameraPosition initialCamera() {
        Bundle args = getArguments();
        if (args == null || !args.containsKey(ARG_LATITUDE)) return null;
        return CameraPosition.builder()
                .target(new LatLng(args.getDouble(ARG_LATITUDE), args.getDouble(ARG_LONGITUDE)))
                .zoom(args.getFloat(ARG_ZOOM))
                .build();
    }
}

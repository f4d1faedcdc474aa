// Stand-in for com.google.android.gms.maps.MapView (Google Maps SDK, not served): a plain
// surface that, once its onCreate has run, hands the stand-in GoogleMap to the callbacks given to
// getMapAsync, on the main looper.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(GoogleMap.SURFACE_COLOR);
    }

    /**
     * savedInstanceState is ignored here, whereas the SDK's MapView restores the map's state from
     * it.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (map != null) return;
        map = new GoogleMap(null);
        map.setSurface(this);
        for (OnMapReadyCallback callback : waiting) getMapAsync(callback);
        waiting.clear();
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
}

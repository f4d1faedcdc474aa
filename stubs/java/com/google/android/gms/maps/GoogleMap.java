// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, not served): a renderer,
// so this keeps the markers, polylines, camera and settings the app sets (tests read them) and
// fires the app's camera, animation and marker-click callbacks on the main looper. It draws
// nothing itself: its fragment or view shows a plain surface.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    /** The colour of the plain surface a map shows. */
    static final int SURFACE_COLOR = 0xffe5e3df;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** The world is 256 dp wide at zoom 0. */
    private static final double WORLD_DP = 256.0;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera;
    private View surface;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int mapType = 1;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;
    private MapStyleOptions mapStyle;
    private OnCameraChangeListener cameraChangeListener;
    private OnMarkerClickListener markerClickListener;
    private CancelableCallback runningAnimation;
    private int markerCount;
    private int polylineCount;

    /** Starts at the given camera, or over (0, 0) fully zoomed out when there is none. */
    GoogleMap(CameraPosition initialCamera) {
        camera = initialCamera != null ? clampZoom(initialCamera)
                : CameraPosition.builder().target(new LatLng(0, 0)).zoom(MIN_ZOOM).build();
    }

    /** The view the map is shown on; its size is what newLatLngBounds fits into. */
    void setSurface(View surface) {
        this.surface = surface;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markerCount++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + polylineCount++, options);
        polylines.add(polyline);
        return polyline;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        cancelRunningAnimation();
        applyCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /**
     * The camera takes its end position at once; the callback's onFinish follows on the main
     * looper, unless another camera move comes first, which cancels it (onCancel).
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        cancelRunningAnimation();
        applyCamera(update);
        if (callback == null) return;
        runningAnimation = callback;
        mainHandler.post(() -> {
            if (runningAnimation != callback) return;
            runningAnimation = null;
            callback.onFinish();
        });
    }

    /** True when the style is a valid JSON style array (or null, which clears the style). */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    /* Stand-in only (the SDK has no such members): what the app drew, and a user's tap on a marker. */

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** The polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    /**
     * A tap on the marker: the app's listener runs, and unless it consumes the tap (returns
     * true) the camera moves to the marker, as the SDK's default does.
     */
    public void clickMarker(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        // Unlike the SDK's default, no info window opens here; only the camera moves.
        if (!consumed) animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
    }

    /* Camera */

    private void applyCamera(CameraUpdate update) {
        camera = clampZoom(update.move.apply(camera, this));
        CameraPosition position = camera;
        mainHandler.post(() -> {
            if (cameraChangeListener != null) cameraChangeListener.onCameraChange(position);
        });
    }

    private void cancelRunningAnimation() {
        CancelableCallback cancelled = runningAnimation;
        if (cancelled == null) return;
        runningAnimation = null;
        mainHandler.post(cancelled::onCancel);
    }

    private static CameraPosition clampZoom(CameraPosition position) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        return zoom == position.zoom ? position : CameraPosition.builder().target(position.target).zoom(zoom).build();
    }

    /**
     * The largest zoom at which the box fits the surface less the map padding and padding px on
     * each side (Web Mercator, 256 dp world at zoom 0). Before the surface is laid out, the box is
     * fitted into 256 dp.
     */
    float zoomToFit(LatLngBounds bounds, int padding) {
        double density = surface != null ? surface.getResources().getDisplayMetrics().density : 1.0;
        double widthDp = surface == null ? 0 : (surface.getWidth() - paddingLeft - paddingRight - 2.0 * padding) / density;
        double heightDp = surface == null ? 0 : (surface.getHeight() - paddingTop - paddingBottom - 2.0 * padding) / density;
        // Unlike the SDK, which throws for newLatLngBounds before the map has a size, this falls
        // back to a 256 dp square.
        if (widthDp <= 0 || heightDp <= 0) widthDp = heightDp = WORLD_DP;

        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) lngSpan += 360.0;
        double latSpan = mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude);

        double zoomX = lngSpan > 0 ? log2(widthDp / WORLD_DP / (lngSpan / 360.0)) : MAX_ZOOM;
        double zoomY = latSpan > 0 ? log2(heightDp / WORLD_DP / (latSpan / (2 * Math.PI))) : MAX_ZOOM;
        return (float) Math.min(zoomX, zoomY);
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    /* Callbacks */

    public interface CancelableCallback {

        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {

        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }
}

/*
 * Lets the user mark where they parked on a map, starting from a location passed in, one stored in
 * Firebase, or the device's last known location with the airport as fallback. While unlocked, the
 * map centre is the spot: each camera change replaces parkingLocation and queues a
 * reverse-geocoding lookup on a background thread, and the address comes back to the main thread
 * as the description. Locking saves the spot to Firebase, tells the listener and shows a car
 * marker. Unlocking deletes the saved spot and animates back to it. updateMap is called from
 * several callbacks but acts only once the view, map and location all exist.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.MainActivity;
import au.com.bravarel.perthairport.universal.LocationConstants;
import au.com.perthairport.perthairport.R;

import preferences.AuthPrefs;
import app.util.CalendarUtil;
import app.airport.AirportMapFactory;
import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import app.airport.ThemeStyle;
import common.LocationConverter;
import display.BitmapUtil;
import display.DisplayUtil;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;

import java.io.IOException;
import java.util.List;

@SuppressLint("NonConstantResourceId")
public class ParkingLocationFragment extends BaseFragment {

    /**
     * Null until onMapReady, so updateMap and onLockClicked both return early until the map is in.
     */
    private GoogleMap map;
    /**
     * The chosen spot comes from the arguments, the database, the last known device location or
     * the airport constant, and then from the camera target while unlocked; the geocoder reads it
     * on its own thread.
     */
    private Location parkingLocation;
    private Marker carMarker;
    private GoogleApiClient locationClient;
    /**
     * Both share geocodeCallback: geocodeHandler runs message 0, the lookup, on geocoderThread;
     * mainHandler runs message 1, the text update, on the thread that built it in onCreate.
     */
    private Handler geocodeHandler, mainHandler;
    private Geocoder geocoder;
    /**
     * Created with the fragment and started in onCreate. Its looper runs the reverse geocoding so the
     * blocking Geocoder call stays off the main thread.
     */
    private HandlerThread geocoderThread = new HandlerThread("ReverseGeocoder");
    /**
     * True once a spot is given or saved, so the car marker shows and camera moves leave
     * parkingLocation alone; false while the user is choosing.
     */
    private boolean locked;
    private ParkingLocationListener listener;

    @BindView(R.id.map_wrap)
    View mMapWrap;

    @BindView(R.id.virtual_marker)
    ImageView mVirtualMarker;

    @BindView(R.id.details_wrap)
    View mDetailsWrap;

    @BindView(R.id.description)
    TextView mDescription;

    @BindView(R.id.lock_wrap)
    View mLockLayout;

    @BindView(R.id.lock_icon)
    ImageView mLockIcon;

    @BindView(R.id.lock_text)
    TextView mLockText;

    /**
     * Stores the map and applies its settings, then tries updateMap; if no location has arrived
     * yet, the location callback repeats that call later.
     */
    private void onMapReady(GoogleMap map) {
        this.map = map;

        // Map settings
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // If the map wrap ends at 1600 px and the details panel starts at 1300 px, the padding is
        // 300 px; both positions come from layout, so they only hold once the views are laid out.
        map.setPadding(0, 0, 0, mMapWrap.getBottom() - mDetailsWrap.getTop());  // Keep the bottom of the map clear of the details panel
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style));
        // The cast requires a MainActivity host; the my-location layer is turned on only when it
        // reports permission.
        if (((MainActivity) getBaseActivity()).hasLocationPermission())
            map.setMyLocationEnabled(true);

        // Camera
        updateMap(getView());
    }

    /**
     * When locked, moves are ignored so panning never shifts a saved spot; when unlocked, the
     * camera target becomes the spot and a new address lookup is queued.
     */
    private void onCameraIdle(CameraPosition cameraPosition) {
        if (!locked) {
            parkingLocation = new Location(cameraPosition.target.latitude, cameraPosition.target.longitude);
            geocodeHandler.sendEmptyMessage(0);
        }
    }

    /**
     * A non-null location makes the screen start locked and skips the database lookup in onCreate.
     */
    public static ParkingLocationFragment newInstance(final Location location) {
        ParkingLocationFragment fragment = new ParkingLocationFragment();
        Bundle args = new Bundle();
        args.putSerializable("parking_location", location);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onCreateView, onMapReady, onParkingLocationLoaded and both location-client
     * outcomes; any call that finds view, map and location present centres the camera at zoom 17
     * and listens for camera changes.
     */
    private void updateMap(View contentView) {
        if (contentView == null)
            return;

        if (map == null || parkingLocation == null)
            return;

        // Location and initial camera
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(LocationConverter.toLatLng(parkingLocation), 17));
        map.setOnCameraChangeListener(this::onCameraIdle);

        // Update lock state
        updateLockState();

        // Reverse geocode the location to get description
        geocodeHandler.sendEmptyMessage(0);
    }

    /**
     * Brings the lock button, centre overlay and car marker in line with locked: unlocked shows
     * the overlay and hides the marker, and locked does the reverse with the marker on
     * parkingLocation.
     */
    private void updateLockState() {
        mLockIcon.setImageResource(locked ? R.drawable.ic_lock_closed : R.drawable.ic_lock_open);
        mLockText.setText(getString(R.string.parking_location_prompt, locked ? "Unlock" : "Lock"));
        mVirtualMarker.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);

        if (!locked) {
            if (carMarker != null)
                carMarker.setVisible(false);
        } else {
            // Create car marker if needed
            if (carMarker == null) {
                Drawable icon = getResources().getDrawable(R.drawable.map_marker_car);
                float size = DisplayUtil.dpToPx(40, getResources());
                // Keeps the icon's aspect ratio at a 40 dp height: if size is 80 px and the
                // drawable is 60 by 80, the width is 80 * 60 / 80 = 60 px.
                float width = (size * icon.getIntrinsicWidth() / icon.getIntrinsicHeight());
                Bitmap image = BitmapUtil.fromDrawable(icon, (int) width, (int) size);
                carMarker = map.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(image))
                        .position(LocationConverter.toLatLng(parkingLocation))
                        .anchor(0.5f, 1));
            }

            // Update marker
            carMarker.setPosition(LocationConverter.toLatLng(parkingLocation));
            carMarker.setVisible(true);
        }
    }

    /**
     * Starts the lookup thread and both handlers before any lookup can be queued, then takes the
     * spot from the arguments, locked, or asks Firebase for the stored one, which arrives later in
     * onParkingLocationLoaded or onLoadCancelled.
     */
    @Override
    @SuppressLint("CheckResult")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before getLooper, which returns null for a thread that has not started.
        geocoderThread.start();
        geocodeHandler = new Handler(geocoderThread.getLooper(), geocodeCallback);
        // Bound to the calling thread's looper, the main thread here, so message 1 may touch
        // views.
        mainHandler = new Handler(geocodeCallback);
        geocoder = new Geocoder(getContext(), CalendarUtil.getLocale());

        // Check for argument
        if (getArguments() != null)
            parkingLocation = (Location) getArguments().getSerializable("parking_location");

        // Check for stored location and request current location if none found
        if (parkingLocation != null)
            locked = true;
        else
            DatabaseRx.singleValue(FirebaseHelper.getReference("users/%s/parking_location", AuthPrefs.getUserId()))
                    .subscribe(snapshot -> onParkingLocationLoaded(snapshot), e -> onLoadCancelled(e));
    }

    /**
     * Passes rootView to updateMap because getView() stays null until this method returns; the
     * description is selected so its marquee scrolls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_parking_location, container, false);
        ButterKnife.bind(this, rootView);

        // Description marquee
        mDescription.setSelected(true);

        // Lock button
        mLockLayout.setOnClickListener(this::onLockClicked);

        // Update map
        updateMap(rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lookups still queued on the thread are discarded, and the location client is released.
        geocoderThread.quit();
        if (locationClient != null) {
            locationClient.disconnect();
        }
    }

    // Reverse geocoder message handler and callback
    private final Handler.Callback geocodeCallback = msg -> {
        // One callback serves both handlers, split by msg.what: 0 blocks on the geocoding service
        // on geocoderThread, and 1 runs on the main thread.
        switch (msg.what) {
            case 0:  // Get from service and return result to main thread
                // Stays null when there is no match or the lookup throws, and is still sent, so
                // the description is cleared rather than left showing an older address.
                String address = null;
                try {
                    List<Address> addresses = geocoder.getFromLocation(parkingLocation.latitude, parkingLocation.longitude, 1);
                    if (addresses != null && addresses.size() > 0)
                        address = addresses.get(0).getAddressLine(0);
                } catch (IOException e) {
                    Log.e("ParkingLocationFragment", "Error reverse geocoding parking location.", e);
                }

                Message m = new Message();
                m.what = 1;
                m.obj = address;
                // Views may only be changed on the main thread, so the text goes back through
                // mainHandler.
                mainHandler.sendMessage(m);

                return true;

            case 1:  // Update description
                mDescription.setText((String) msg.obj);
                return true;

            default:
                return false;
        }
    };

    /**
     * Only logs: parkingLocation stays null, so updateMap keeps returning early and lock taps do
     * nothing.
     */
    private static void onLoadCancelled(Throwable e) {
        Log.e("ParkingLocationFragment", "Cancelled getting parking location: " + e);
    }

    /**
     * A stored value is already saved, so it shows locked; otherwise a location client is built
     * and connected, and the result comes later through onConnected or onConnectionFailed.
     */
    private void onParkingLocationLoaded(DataSnapshot snapshot) throws Exception {
        Location location = snapshot.getValue(Location.class);
        if (location != null) {
            parkingLocation = location;
            locked = true;
            // getView() may still be null here; onCreateView then makes the same call with its own
            // view.
            updateMap(getView());
        } else {
            // Get current location if none stored
            locationClient = new GoogleApiClient.Builder(getContext())
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        @SuppressLint("MissingPermission")
                        public void onConnected(Bundle connectionHint) {
                            android.location.Location location;
                            MainActivity mainActivity = (MainActivity) getBaseActivity();
                            // mainActivity is null once detached; without it or without permission
                            // no device location is read and the airport is used instead.
                            if (mainActivity != null && mainActivity.hasLocationPermission())
                                location = LocationServices.FusedLocationApi.getLastLocation(locationClient);
                            else
                                location = null;

                            parkingLocation = location != null ? new Location(location.getLatitude(), location.getLongitude())
                                    : LocationConstants.kPerthAirport;
                            locked = false;
                            updateMap(getView());
                        }

                        @Override
                        public void onConnectionSuspended(int cause) {
                            Log.e("ParkingLocationFragment", "Connection suspended: " + cause);
                        }
                    })
                    .addOnConnectionFailedListener(this::onConnectionFailed)
                    .addApi(LocationServices.API)
                    .build();

            locationClient.connect();
        }
    }

    /**
     * Without the location service the map falls back to the airport, unlocked, as with no fix.
     */
    private void onConnectionFailed(ConnectionResult error) {
        Log.e("ParkingLocationFragment", "Failed to connect Google API Client: " + error.getErrorMessage());
        parkingLocation = LocationConstants.kPerthAirport;
        locked = false;
        updateMap(getView());
    }

    /**
     * Locking saves the current spot at once. Unlocking deletes it from Firebase, then animates
     * back to it while locked stays true, so camera changes during the animation are ignored; only
     * onFinish unlocks.
     */
    private void onLockClicked(View view) {
        // Nothing to lock or unlock until the spot and the map are in.
        if (parkingLocation == null || map == null) {
            return;
        }
        if (!locked) {
            // Lock at current location
            locked = true;
            FirebaseHelper.getReference("users/%s/parking_location", AuthPrefs.getUserId())
                    .updateChildren(parkingLocation.toMap());
            if (listener != null)
                listener.onParkingLocationSaved(parkingLocation);
            updateLockState();
        } else {
            // Unlock
            mLockLayout.setClickable(false);
            // Remove from Firebase now even if the map animation is incomplete
            FirebaseHelper.getReference("users/%s/parking_location", AuthPrefs.getUserId()).removeValue();
            // Animate to the parking location and then unlock
            map.animateCamera(CameraUpdateFactory.newLatLng(LocationConverter.toLatLng(parkingLocation)),
                    new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // Unlocking only now means choosing resumes from the saved spot, where
                            // the camera has just arrived.
                            locked = false;
                            updateLockState();
                            mLockLayout.setClickable(true);
                        }

                        @Override
                        public void onCancel() {
                            mLockLayout.setClickable(true);
                        }
                    });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    /**
     * The host context must be a ScreenProvider; any other host fails here with
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = ((ScreenProvider) context).parkingLocationScreen();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement ParkingLocationFragment.Listener");
        }
    }

    /**
     * Reuses a map fragment already registered under the "parking_map" tag, such as one restored
     * with the child fragments, and adds a new one only when none is found.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        SupportMapFragment mapFragment = null;
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null)
            mapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag("parking_map");
        if (mapFragment == null) {
            mapFragment = AirportMapFactory.createAirportMap();
            fragmentManager.beginTransaction().add(R.id.map_wrap, mapFragment, "parking_map").commit();
            fragmentManager.executePendingTransactions();
        }
        mapFragment.getMapAsync(map -> onMapReady(map));
    }

    /**
     * Told each time the user locks a spot.
     */
    public interface ParkingLocationListener {
        void onParkingLocationSaved(Location parkingLocation);
    }

    @Override
    public ThemeStyle getScreenInfo() {
        return new ThemeStyle(getContext(),
                getString(R.string.parking_location),
                R.color.white,
                R.color.black,
                R.color.appAccent2Color);
    }
}

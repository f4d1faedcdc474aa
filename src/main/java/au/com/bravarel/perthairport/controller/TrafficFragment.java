/*
 * Shows a map with a driving route to the airport destination and incident markers, under a
 * sliding panel that holds two tabbed incident lists and an incident details view. In onCreate,
 * either card info supplies the directions and both lists, or loadDestination starts a chain:
 * resolveDestination, then onDestinationResolved fetches directions, then onDirectionsLoaded draws
 * the route and calls loadIncidents, which feeds publishIncidentMarkers. drawRoute needs both the
 * first layout pass (mapLaidOut) and the GoogleMap (map), and is called from each of those events,
 * so the later one draws. refreshMarkers rebuilds incident markers for the selected tab, and
 * markerIncidents links markers and incidents so that map clicks and list clicks can find each
 * other.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.MainActivity;
import au.com.bravarel.perthairport.client.BackendClient;
import au.com.bravarel.perthairport.universal.Directions;
import au.com.bravarel.perthairport.universal.Incident;
import au.com.bravarel.perthairport.universal.ParkingBookingModel;
import au.com.bravarel.perthairport.universal.cards.TrafficCardInfo;
import au.com.bravarel.perthairport.view.IncidentAdapter;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.airport.AirportMapFactory;
import app.airport.ParkingBookingRepository;
import app.airport.ThemeStyle;

import common.LocationConverter;

import display.BitmapUtil;
import display.DisplayUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import app.util.CalendarUtil;
import app.util.GeneralUtil;

/**
 * Traffic screen: a map with the route and incident markers, plus tabbed lists of route incidents and all incidents.
 */
@SuppressLint("NonConstantResourceId")
public class TrafficFragment extends BaseFragment
{

    /**
     * Camera region used by drawRoute when there is no route: south-west corner at latitude -44,
     * longitude 113, north-east corner at latitude -10, longitude 154, fitted with zero padding.
     */
    private static final LatLngBounds PERTH_BOUNDS = new LatLngBounds(
            new LatLng(-44.0, 113.0), new LatLng(-10.0, 154.0)
    );

    //===========================================================================
    // Fields.

    @BindView(R.id.slider)
    SlidingUpPanelLayout mSlider;

    /**
     * Container the map fragment is added to in onViewCreated; its measured height also sets the
     * panel's parallax offset.
     */
    @BindView(R.id.map_wrap)
    View mMapWrap;

    /**
     * Incident details view; it is shown in place of the tab host, and handleBackPressed checks
     * its visibility.
     */
    @BindView(R.id.details_wrap)
    View mDetailsWrap;

    /**
     * Clicking it hides the details; handleBackPressed triggers it through performClick.
     */
    @BindView(R.id.close_details)
    View mCloseDetails;

    @BindView(R.id.incident_details)
    TextView mIncidentDetails;

    @BindView(R.id.started)
    TextView mStarted;

    /**
     * Shown only when the incident's start time gives a time-since string.
     */
    @BindView(R.id. started_wrap)
    View mStartedWrap;

    @BindView(R.id.last_updated)
    TextView mLastUpdated;

    /**
     * Shown only when the incident's last update time gives a time-since string.
     */
    @BindView(R.id. last_updated_wrap)
    View mLastUpdatedWrap;

    // Tabs
    @BindView(android.R.id.tabhost)
    TabHost mTabHost;

    /**
     * Serves as the slider's drag handle, and its height is the collapsed panel height.
     */
    @BindView(android.R.id.tabs)
    TabWidget mTabs;

    /**
     * Arrow text that expands or collapses the panel; the arrow direction follows the panel state.
     */
    @BindView(R.id.toggle_list)
    TextView mToggleContent;

    @BindView(R.id.route_incidents)
    RecyclerView mRouteIncidents;

    @BindView(R.id.all_incidents)
    RecyclerView mAllIncidents;

    /**
     * Null until onMapReady; addIncidentMarker and drawRoute do nothing while it is null.
     */
    private GoogleMap map;

    /**
     * Set by the first global layout pass; drawRoute waits for both this flag and the map before
     * moving the camera.
     */
    private boolean mapLaidOut;

    /**
     * Destination: the end of the loaded route, or the parking location looked up for the flight.
     */
    private Location destination;

    private final BackendClient backendClient = new BackendClient();

    /**
     * Set only by toParkingLocation; openDirectionsInMaps uses its car park name as the
     * destination label.
     */
    private ParkingBookingModel parkingBooking;

    /**
     * Read from the fragment arguments and passed to the parking lookup in resolveDestination.
     */
    private Calendar flightTime;

    /**
     * Passed to the parking lookup, and used as the label fallback in openDirectionsInMaps.
     */
    private String terminal;

    /**
     * Comes from card info or from onDirectionsLoaded when the status is "OK"; every use reads
     * only the first route.
     */
    private Directions directions;

    /**
     * Holds every marker added, including the destination marker; refreshMarkers removes all
     * except the destination marker.
     */
    private final List<Marker> mapMarkers = new ArrayList<>();

    /**
     * Id of the marker added last by drawRoute, so refreshMarkers can keep it while clearing
     * incident markers.
     */
    private String destinationMarkerId;

    /**
     * The adapters wrap these same list instances, so an add followed by notifyItemInserted
     * updates the shown list.
     */
    private final List<Incident> routeIncidentList = new ArrayList<>();
    private final List<Incident> allIncidentList = new ArrayList<>();

    private final IncidentAdapter routeIncidentAdapter = new IncidentAdapter(routeIncidentList);
    private final IncidentAdapter allIncidentAdapter = new IncidentAdapter(allIncidentList);

    /**
     * Two-way link between incident markers and incidents: onMarkerClick reads the forward
     * direction and onIncidentClick reads the inverse. A Guava BiMap lets an incident map to only
     * one marker at a time, and refreshMarkers removes old entries before adding markers again.
     */
    private final BiMap<Marker, Incident> markerIncidents = HashBiMap.create();

    /**
     * Disposed in onStop, which ends pending destination, directions and navigation requests. The
     * incidents request in loadIncidents is not added here; it is disposed in onDestroyView.
     */
    private CompositeDisposable subscriptions = new CompositeDisposable();
    /**
     * Kept apart from subscriptions so that onStop does not cancel the incidents load;
     * onDestroyView disposes it.
     */
    private Disposable incidentsSubscription;

    //===========================================================================
    // Methods.

    /**
     * Adds a map marker for the incident, once the map is ready.
     */
    private void addIncidentMarker(Incident incident)
    {
        // The incident stays in the lists when this returns early, so refreshMarkers can add its
        // marker once the map is ready.
        if (getView() == null || map == null)
        {
            return;
        }

        // Scales the icon to 30dp tall and keeps the drawable's aspect ratio: with an intrinsic
        // 40x60 drawable and 30dp converting to 90px, the width is 40*90/60 = 60 and the height is
        // 90.
        Drawable drawable = getResources().getDrawable(R.drawable.map_marker_incident);
        float scaledWidth = DisplayUtil.dpToPx(30.0F, getResources());
        int bitmapWidth = (int) (drawable.getIntrinsicWidth() * scaledWidth / drawable.getIntrinsicHeight());
        int bitmapHeight = (int) scaledWidth;
        Bitmap icon = BitmapUtil.fromDrawable(drawable, bitmapWidth, bitmapHeight);
        // The 0.5, 1.0 anchor places the icon's bottom centre on the incident's coordinates.
        MarkerOptions options = new MarkerOptions()
                .position(
                        new LatLng(incident.latitude.doubleValue(), incident.longitude.doubleValue()))
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .anchor(0.5f, 1.0f);

        // The marker is registered in both collections so that refreshMarkers can remove it and a
        // click can find its incident.
        Marker marker = map.addMarker(options);
        mapMarkers.add(marker);
        markerIncidents.put(marker, incident);
    }

    @SuppressLint("MissingPermission")
    private Location getCurrentLocation()
    {
        // The cast needs the fragment to be hosted by MainActivity.
        MainActivity activity = (MainActivity) requireActivity();
        boolean hasLocationPermission = activity.hasLocationPermission();

        android.location.Location lastLocation = null;
        if (hasLocationPermission)
        {
            GoogleApiClient apiClient = activity.getGoogleApiClient();
            lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
        }


        // Returns null when location permission is missing or the fused provider has no last
        // location; the caller treats a null origin as having no route.
        if (lastLocation != null)
        {
            return new Location(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else
        {
            return null;
        }
    }

    /**
     * Resolves the destination: the known one, the end of the loaded route, or the parking location
     * looked up for the flight time and terminal.
     */
    private Observable<Location> resolveDestination()
    {
        // A destination stored by an earlier call is reused, so later calls, such as from the
        // directions menu item, skip the lookups.
        if (destination != null)
        {
            return Observable.just(destination);
        }

        if (directions != null)
        {
            // The null check covers a null first entry only.
            Directions.Route firstRoute = directions.routes.get(0);
            if (firstRoute != null)
            {
                List<LatLng> points = PolyUtil.decode(firstRoute.overview_polyline.points);
                // The destination is the last point of the decoded overview path; for a path of
                // 120 points that is index 119.
                LatLng endingLatLng = points.get(points.size() - 1);
                destination = new Location(
                        endingLatLng.latitude,
                        endingLatLng.longitude
                );
                return Observable.just(destination);
            }
        }

        // Without a route, the destination comes from the parking lookup for the flight time and
        // terminal; both are null when the fragment has no arguments.
        return ParkingBookingRepository.getBookingAndLocation(flightTime, terminal).flatMap(this::toParkingLocation);
    }

    private void loadDestination()
    {
        // Added to subscriptions so that onStop cancels the lookup and any later directions
        // request.
        subscriptions.add(
                resolveDestination()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onDestinationResolved, TrafficFragment::logDestinationError)
        );
    }

    private void loadIncidents()
    {
        // Results come back on the main thread, where publishIncidentMarkers runs them through its
        // background matching task.
        incidentsSubscription = backendClient.fetchIncidents()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::publishIncidentMarkers, TrafficFragment::logIncidentsError);
    }

    private void hideDetailsPanel()
    {
        mDetailsWrap.setVisibility(View.GONE);
        mTabHost.setVisibility(View.VISIBLE);
    }
    private ObservableSource<Location> toParkingLocation(Pair<ParkingBookingModel, Location> pair)
            throws Exception
    {
        // Keep the booking so its car park name can label the destination.
        parkingBooking = pair.first;
        // Stored here so the first step of resolveDestination returns it next time without a new
        // lookup.
        destination = pair.second;
        return Observable.just(pair.second);
    }

    private void onDestinationResolved(Location destination)
            throws Exception
    {
        // The route starts at the device's last known position, not at a fixed origin.
        Location location = getCurrentLocation();
        LatLng origin = LocationConverter.toLatLng(location);
        LatLng destinationLatLng = LocationConverter.toLatLng(destination);

        if (origin == null || destinationLatLng == null)
        {
            // Without an origin or destination there is no route; only load the incidents.
            Toast.makeText(getContext(), R.string.traffic_no_location, Toast.LENGTH_LONG).show();
            loadIncidents();
        }
        else
        {
            // The directions fetch runs on the io scheduler and its result is handled on the main
            // thread.
            subscriptions.add(
                    backendClient.fetchDirections(origin, destinationLatLng)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onDirectionsLoaded, TrafficFragment::logDirectionsError)
            );
        }
    }

    private static void logDestinationError(Throwable e) throws Exception
    {
        Log.e("TrafficFragment", "Error calculating destination.", e);
    }

    private void onDirectionsLoaded(Directions result)
            throws Exception
    {
        // Only an "OK" status replaces the directions; any other status is logged, and the route
        // stays undrawn.
        if (result.status.equals("OK"))
        {
            directions = result;
            if (directions.routes.size() > 0)
            {
                // drawRoute also returns early here if the map or the layout is not ready yet, and
                // then draws later from onMapReady or onGlobalLayout.
                drawRoute();
            }
        }
        else
        {
            Log.e("TrafficFragment", "Error getting directions: " + result.status);
        }

        // Incidents load in either case, after the directions are stored, so
        // publishIncidentMarkers can match them against the route.
        loadIncidents();
    }

    private static void logDirectionsError(Throwable e) throws Exception
    {
        Log.e("TrafficFragment", "Error getting directions.", e);
    }

    private static void logIncidentsError(Throwable e) throws Exception
    {
        Log.e("TrafficFragment", "Error retrieving incidents feed.", e);
    }

    private void onIncidentClick(Incident incident)
    {
        showIncidentDetails(incident);
        // Uses the inverse view of markerIncidents to find the incident's marker, then animates
        // the camera to its position.
        Marker marker = markerIncidents.inverse().get(incident);
        map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

    }

    private void onToggleClick(View view)
    {

        // Only EXPANDED and COLLAPSED are handled; a click in any other panel state does nothing.
        switch (mSlider.getPanelState())
        {
            case EXPANDED:
                mSlider.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                showToggleArrowUp();
                break;
            case COLLAPSED:
                mSlider.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                showToggleArrowDown();
                break;
        }
    }

    private void onTabSelected(String tabId)
    {
        // The incident markers on the map follow the newly selected tab.
        refreshMarkers();
    }

    private void onCloseDetailsClick(View view)
    {
        hideDetailsPanel();
    }

    private void openDirectionsInMaps(Location destination) throws Exception
    {
        // Use parking location name or terminal name for destination marker label.
        String label = parkingBooking != null ? parkingBooking.carParkName : null;
        if (label == null)
        {
            // Without a car park name, the label comes from the terminal and the fixed airport
            // name, passed to GeneralUtil.firstNonNull in that order.
            label = GeneralUtil.firstNonNull(new String[] {
                    terminal,
                    "Perth Airport"
            });
        }

        // Open the labelled destination in a maps app, if one is installed.
        String uriValue = String.format(CalendarUtil.getLocale(), "geo:0,0?q=%.6f,%.6f(%s)",
                destination.latitude,
                destination.longitude,
                label);
        // Gives a geo URI with six decimal places, for example
        // "geo:0,0?q=-31.940000,115.970000(T1)" for latitude -31.94, longitude 115.97 and label
        // T1.
        Uri uri = Uri.parse(uriValue);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // When no installed app can handle the intent, nothing happens and no message is shown.
        if (intent.resolveActivity(getActivity().getPackageManager()) != null)
        {
            startActivity(intent);
        }
    }

    private static void logNavigationError(Throwable e) throws Exception
    {
        Log.e("TrafficFragment", "Error calculating destination.", e);
    }

    private boolean onMarkerClick(Marker marker)
    {
        // Show incident detail in panel.
        Incident incident = markerIncidents.get(marker);
        // The destination marker has no entry in markerIncidents, so clicking it opens no details.
        if (incident != null)
        {
            showIncidentDetails(incident);
            mSlider.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            showToggleArrowDown();
        }

        // Don't consume marker click so that default behaviours apply.
        return false;
    }

    private void onMapReady(GoogleMap googleMap)
    {
        // Stored before drawRoute and refreshMarkers, which both need the map.
        map = googleMap;
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        googleMap.setTrafficEnabled(false);

        MapStyleOptions style = MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_style);
        googleMap.setMapStyle(style);

        googleMap.setOnMarkerClickListener(marker -> onMarkerClick(marker));

        // Draws here only if the layout pass has already run; otherwise the global layout listener
        // draws it.
        drawRoute();
        // Adds markers for incidents that arrived before the map was ready, since
        // addIncidentMarker skipped them then.
        refreshMarkers();
    }

    @Override
    public String getScreenName()
    {
        return getString(R.string.traffic_screen_name);
    }

    //===========================================================================
    // Life cycle methods.

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null)
        {
            // Present only when the fragment comes from createInstanceWithFlight; terminal keeps
            // its current value if the key is missing.
            flightTime = (Calendar)args.getSerializable("flight_time");
            terminal = args.getString("terminal", terminal);

            // Card info from createInstanceWithCardInfo fills the directions and both lists, so
            // neither directions nor incidents are fetched.
            TrafficCardInfo cardInfo = (TrafficCardInfo)args.getSerializable("traffic_card_info");
            if (cardInfo != null)
            {
                directions = cardInfo.directions;
                allIncidentList.addAll(cardInfo.allIncidents);
                routeIncidentList.addAll(cardInfo.routeIncidents);
            }
        }

        // Both tabs share one listener, so a click in either list opens details and moves the
        // camera.
        IncidentAdapter.OnIncidentSelectedListener incidentSelectedListener =
                this::onIncidentClick;
        routeIncidentAdapter.setListener(incidentSelectedListener);
        allIncidentAdapter.setListener(incidentSelectedListener);

        // Card info already carries the directions; otherwise resolve the destination and load them.
        if (directions == null)
        {
            loadDestination();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_traffic, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.fragment_traffic, container, false);
        // Binds the @BindView fields; every later use of the views depends on this call.
        ButterKnife.bind(this, root);

        // Setup RecyclerViews for the traffic tabs.
        mRouteIncidents.setAdapter(routeIncidentAdapter);
        mAllIncidents.setAdapter(allIncidentAdapter);

        // This ensures we can setup map fitted correctly.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                mapLaidOut = true;
                drawRoute();

                // This will remove the listener, so it doesn't keep getting called on layout refresh.
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The panel is dragged by the tab bar.
        mSlider.setDragView(mTabs);
        // A colour of 0 means no fade is drawn over the map when the panel covers it.
        mSlider.setCoveredFadeColor(0);
        mSlider.addPanelSlideListener(new SlidingUpPanelLayout.SimplePanelSlideListener()
        {
            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState)
            {

                // Collapsing the panel always leaves the details view and returns to the tabs.
                switch (newState)
                {
                    case COLLAPSED:
                        hideDetailsPanel();
                        showToggleArrowUp();
                        break;
                    case EXPANDED:
                        showToggleArrowDown();
                        break;
                }
            }
        });

        // Collapse the panel to the tab bar height and set the parallax offset from the map height.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                // For example, with a 1600px map and 200dp converting to 600px, the parallax
                // offset is (1600 - 600) / 2 = 500.
                mSlider.setPanelHeight(mTabs.getHeight());
                int slop = (int)DisplayUtil.dpToPx(200.0F, getResources());
                mSlider.setParallaxOffset((mMapWrap.getHeight() - slop) / 2);

                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mToggleContent.setOnClickListener(this::onToggleClick);

        // Add tab buttons and adjust widths of tabs to fill the screen.
        mTabHost.setup();

        // Tab tags "route_incidents" and "all_incidents" are compared in refreshMarkers and
        // publishIncidentMarkers to find the selected tab.
        TabHost.TabSpec routeIncidents = mTabHost.newTabSpec("route_incidents");
        routeIncidents.setIndicator(inflater.inflate(R.layout.item_incidents_tab, container, false));
        routeIncidents.setContent(R.id.route_incidents);
        mTabHost.addTab(routeIncidents);
        // setupTab finds tab views by index, so indexes 0 and 1 must match the order of the addTab
        // calls.
        setupTab(0, "Route Incidents", R.drawable.ic_car);

        TabHost.TabSpec allIncidents = mTabHost.newTabSpec("all_incidents");
        allIncidents.setIndicator(inflater.inflate(R.layout.item_incidents_tab, container, false));
        allIncidents.setContent(R.id.all_incidents);
        mTabHost.addTab(allIncidents);
        setupTab(1, "All Incidents", R.drawable.ic_pin);

        mTabHost.setOnTabChangedListener(this::onTabSelected);

        // Wire up recycler views.
        setupRecyclerView(mRouteIncidents);
        setupRecyclerView(mAllIncidents);

        mCloseDetails.setOnClickListener(this::onCloseDetailsClick);

        refreshMarkers();
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != R.id.action_traffic_directions)
        {
            return super.onOptionsItemSelected(item);
        }

        // Resolves the destination, with a parking lookup if none is known yet, then opens it in a
        // maps app; onStop cancels it if it is still pending.
        subscriptions.add(resolveDestination()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::openDirectionsInMaps, TrafficFragment::logNavigationError));
        return true;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // An incidents load still running does not reach the destroyed views.
        if (incidentsSubscription != null)
        {
            incidentsSubscription.dispose();
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // clear disposes pending requests but leaves the container usable, so later adds still
        // run; dispose would cancel every later add at once.
        if (!subscriptions.isDisposed())
        {
            subscriptions.clear();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        FragmentManager fragmentManager = getChildFragmentManager();
        // Reuses a map fragment found by its tag, for example after the fragment is recreated, so
        // no second map is added.
        SupportMapFragment fragment = (SupportMapFragment) fragmentManager.findFragmentByTag("traffic_map");
        if (fragment == null)
        {
            fragment = AirportMapFactory.createAirportMap();

            fragmentManager
                    .beginTransaction()
                    .add(R.id.map_wrap, fragment, "traffic_map")
                    .commit();
            // Runs the transaction now so the map fragment is attached before getMapAsync requests
            // the map.
            fragmentManager.executePendingTransactions();
        }

        // onMapReady gets the map once it is ready.
        fragment.getMapAsync(this::onMapReady);
    }

    @Override
    public ThemeStyle getScreenInfo()
    {
        return new ThemeStyle(
                getContext(),
                getString(R.string.traffic),
                R.color.white,
                R.color.black,
                R.color.appAccent2Color
        );
    }

    @Override
    public boolean handleBackPressed()
    {
        // Back closes the incident details first and consumes the press.
        if (mDetailsWrap.getVisibility() == View.VISIBLE)
        {
            mCloseDetails.performClick();
            return true;
        }

        return super.handleBackPressed();
    }

    //===========================================================================
    // New instance.

    public static TrafficFragment createInstance()
    {
        // Without arguments, onCreate gets a null bundle and starts the destination lookup with
        // null flight time and terminal.
        return new TrafficFragment();
    }

    public static TrafficFragment createInstanceWithCardInfo(TrafficCardInfo cardInfo)
    {
        TrafficFragment fragment = new TrafficFragment();
        Bundle args = new Bundle();
        args.putSerializable("traffic_card_info", cardInfo);
        fragment.setArguments(args);
        return fragment;
    }

    public static TrafficFragment createInstanceWithFlight(Calendar flightTime, String terminal)
    {
        TrafficFragment fragment = new TrafficFragment();
        Bundle args = new Bundle();
        args.putSerializable("flight_time", flightTime);
        args.putString("terminal", terminal);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Publishes individual progress as we process each incident along the route since the matching can
     * be slow as the request can be for long distances on each of the overview polyline segments.
     */
    @SuppressLint("StaticFieldLeak")
    private void publishIncidentMarkers(final List<Incident> incidents)
    {
        // Matching runs off the main thread, and each incident is handed to the main thread
        // through publishProgress as soon as it is classified.
        new AsyncTask<Void, Object, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Prepare path decoration if a path exists.
                List<LatLng> path = null;
                if (directions != null)
                {
                    // Only the first route's overview path is used for matching; with no
                    // directions, no incident counts as on the route.
                    path = PolyUtil.decode(directions.routes.get(0).overview_polyline.points);
                }

                // Publish incident progress with path.
                for (Incident incident : incidents)
                {
                    LatLng latLng = new LatLng(incident.latitude.doubleValue(), incident.longitude.doubleValue());
                    // Counts an incident as on the route when it lies within 50 metres of the
                    // path, measured along geodesic segments.
                    boolean contains = path != null && PolyUtil.isLocationOnPath(latLng, path, true, 50.0);
                    // Passes the incident and its on-route flag; onProgressUpdate reads them by
                    // position in the same order.
                    publishProgress(incident, contains);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Object... values)
            {
                Incident incident = (Incident)values[0];
                boolean showRoute = (boolean)values[1];

                // The selected tab is read for every update, so switching tabs mid-load changes
                // which later incidents get markers.
                boolean showAll =  mTabHost.getCurrentTabTag().equals("all_incidents");

                // Every incident goes into the all incidents list.
                allIncidentList.add(incident);
                // Both lists only grow here; nothing clears them before a load.
                allIncidentAdapter.notifyItemInserted(allIncidentList.size() - 1);

                if (showRoute)
                {
                    routeIncidentList.add(incident);
                    routeIncidentAdapter.notifyItemInserted(routeIncidentList.size() - 1);
                }

                // Show markers if we're showing all, otherwise only if incident is on our route.
                if (showAll || showRoute)
                {
                    addIncidentMarker(incident);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) { }
        }.execute();
    }

    private void drawRoute()
    {
        // Map not initialised yet, will draw when everything ready.
        if (!mapLaidOut || map == null)
        {
            return;
        }

        if (directions == null || directions.routes.isEmpty())
        {
            // No route: show the whole default region.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(PERTH_BOUNDS, 0));
            return;
        }


        // Bound the map with necessary padding.
        Directions.Route route = directions.routes.get(0);
        // The camera fits the route's bounding box as given in the directions, not bounds computed
        // from the path.
        LatLngBounds bounds = new LatLngBounds(
                new LatLng(route.bounds.southwest.lat.doubleValue(), route.bounds.southwest.lng.doubleValue()),
                new LatLng(route.bounds.northeast.lat.doubleValue(), route.bounds.northeast.lng.doubleValue())
        );
        int padding = (int) DisplayUtil.dpToPx(20.0F, getResources());
        // This animates the camera, while the no-route case moves it immediately.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));

        // Setup the polyline.
        PolylineOptions line = new PolylineOptions()
                .color(ContextCompat.getColor(getContext(), R.color.appAccent2Color));

        // The drawn line joins each step's detailed polyline in order, leg by leg, while the
        // destination marker uses the last point of the coarser overview polyline.
        for (Directions.Route.Leg leg : route.legs)
        {
            for (Directions.Route.Leg.Step step : leg.steps)
            {
                line.addAll(PolyUtil.decode(step.polyline.points));
            }
        }
        map.addPolyline(line);

        // Draw destination marker.
        List<LatLng> path = PolyUtil.decode(route.overview_polyline.points);
        LatLng destination = path.get(path.size() - 1);
        Drawable drawable = getResources().getDrawable(R.drawable.map_marker_destination);
        float scaledWidth = DisplayUtil.dpToPx(30.0F, getResources());
        int bitmapWidth = (int) (drawable.getIntrinsicWidth() * scaledWidth / drawable.getIntrinsicHeight());
        int bitmapHeight = (int) scaledWidth;
        Bitmap icon = BitmapUtil.fromDrawable(drawable, bitmapWidth, bitmapHeight);
        MarkerOptions options = new MarkerOptions()
                .position(destination)
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .anchor(0.5f, 1.0f);
        Marker marker = map.addMarker(options);
        // The id is kept so refreshMarkers leaves this marker in place when it clears incident
        // markers.
        destinationMarkerId = marker.getId();
        mapMarkers.add(marker);
    }

    private void setupRecyclerView(RecyclerView view)
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        view.setLayoutManager(layoutManager);
        view.addItemDecoration(new IncidentAdapter.SpacingItemDecoration());
    }

    private void setupTab(int index, String title, int iconId)
    {
        // Set the tab's title and icon, and make tabs share the screen width.
        View tabView = mTabs.getChildAt(index);

        TextView titleTextView = tabView.findViewById(R.id.text);
        titleTextView.setText(title);

        ImageView icon = tabView.findViewById(R.id.icon);
        icon.setImageResource(iconId);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tabView.getLayoutParams();
        // A width of 0 with weight 1 makes the tabs share the bar width equally.
        layoutParams.width = 0;
        layoutParams.weight = 1;
    }

    private void showToggleArrowDown()
    {
        mToggleContent.setText("\u2193");
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetTextI18n")
    private void showIncidentDetails(Incident incident)
    {
        mTabHost.setVisibility(View.GONE);
        mDetailsWrap.setVisibility(View.VISIBLE);
        // The description is rendered as HTML.
        mIncidentDetails.setText(Html.fromHtml(incident.description));

        // 'Started' - only if have date.
        mStartedWrap.setVisibility(View.GONE);
        if (incident.start != null)
        {
            // When the time cannot be turned into a time-since string, getTimeSince gives null and
            // the row stays hidden.
            Calendar startDate = CalendarUtil.parseIsoDateTime(incident.start, null);
            String startAgo = CalendarUtil.getTimeSince(startDate);
            if (startAgo != null)
            {
                mStartedWrap.setVisibility(View.VISIBLE);
                mStarted.setText(startAgo + " ago");
            }
        }

        // 'Last updated' - only if have date.
        mLastUpdatedWrap.setVisibility(View.GONE);
        if (incident.last_update != null)
        {
            Calendar updatedDate = CalendarUtil.parseIsoDateTime(incident.last_update, null);
            String updatedAgo = CalendarUtil.getTimeSince(updatedDate);
            if (updatedAgo != null)
            {
                mLastUpdatedWrap.setVisibility(View.VISIBLE);
                mLastUpdated.setText(updatedAgo + " ago");
            }
        }
    }

    private void showToggleArrowUp()
    {
        mToggleContent.setText("\u2191");
    }

    /**
     * Removes all incident markers from the map and adds those of the selected tab.
     */
    private void refreshMarkers()
    {
        // Returns while there is no view, since reading the selected tab needs the tab host.
        if (getView() == null)
        {
            return;
        }

        // Remove every marker except the destination marker, with its entry in markerIncidents.
        Iterator<Marker> existingMarkers = mapMarkers.iterator();
        // Removes through the iterator so that mapMarkers can be changed while it is walked.
        while (existingMarkers.hasNext())
        {
            Marker item = existingMarkers.next();
            if (!item.getId().equals(destinationMarkerId))
            {
                item.remove();
                existingMarkers.remove();
                markerIncidents.remove(item);
            }
        }

        // Add new markers according to filter.
        List<Incident> incidents = mTabHost.getCurrentTabTag().equals("all_incidents") ?
                allIncidentList : routeIncidentList;

        for (Incident incident : incidents)
        {
            addIncidentMarker(incident);
        }
    }
}

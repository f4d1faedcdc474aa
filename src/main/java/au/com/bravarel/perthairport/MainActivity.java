package au.com.bravarel.perthairport;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.client.BackendClient;
import au.com.bravarel.perthairport.controller.BaseFragment;
import au.com.bravarel.perthairport.controller.CarParkDetailsFragment;
import au.com.bravarel.perthairport.controller.FlightDeckFragment;
import au.com.bravarel.perthairport.controller.FlightDetailsFragment;
import au.com.bravarel.perthairport.controller.FlightSearchFragment;
import au.com.bravarel.perthairport.controller.FlightStatusFragment;
import au.com.bravarel.perthairport.controller.LocationPermissionFragment;
import au.com.bravarel.perthairport.controller.MoreFragment;
import au.com.bravarel.perthairport.controller.ParkingDetailsFragment;
import au.com.bravarel.perthairport.controller.ParkingFragment;
import au.com.bravarel.perthairport.controller.ParkingLocationFragment;
import au.com.bravarel.perthairport.controller.ParkingPrivacyNoticeFragment;
import au.com.bravarel.perthairport.controller.RetailOfferFragment;
import au.com.bravarel.perthairport.controller.ScreenProvider;
import au.com.bravarel.perthairport.controller.TermsAndConditionsFragment;
import au.com.bravarel.perthairport.controller.TermsAndConditionsTextFragment;
import au.com.bravarel.perthairport.controller.TrafficFragment;
import au.com.bravarel.perthairport.location.GeofenceTransitionsReceiver;
import au.com.bravarel.perthairport.universal.AirportModel;
import au.com.bravarel.perthairport.universal.ClientToken;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.GeofencedArea;
import au.com.bravarel.perthairport.universal.LocationConstants;
import au.com.bravarel.perthairport.universal.RetailOfferLocation;
import au.com.bravarel.perthairport.universal.TransactionResponse;
import au.com.bravarel.perthairport.universal.UserModel;
import au.com.bravarel.perthairport.universal.VoidTransactionResponse;
import au.com.bravarel.perthairport.universal.cards.ParkingPromptCardInfo;
import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;
import au.com.bravarel.perthairport.universal.cards.TrafficCardInfo;
import au.com.bravarel.perthairport.universal.chauntry.CarParkModel;
import au.com.perthairport.perthairport.R;

import auth.Session;
import auth.TokenHolder;
import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import support.MapBuilder;
import support.Navigator;
import app.util.CalendarUtil;
import app.util.JsonPathReader;

import butterknife.ButterKnife;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.DropInClient;
import com.braintreepayments.api.DropInRequest;
import com.braintreepayments.api.DropInResult;
import com.braintreepayments.api.GooglePayClient;
import com.braintreepayments.api.GooglePayRequest;
import com.braintreepayments.api.PayPalCheckoutRequest;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;

import e6.p_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oa.b_2;

public class MainActivity extends BaseActivity implements ScreenProvider
{
    private static final int PAYMENT_UI = 100;

    // Message types handled by MessageHandler.
    private static final int FRAGMENT_POP_ONE = 0;
    private static final int FRAGMENT_POP_TO_TAG = 1;
    private static final int FRAGMENT_REPLACE = 2;
    private static final int FRAGMENT_PUSH = 3;

    private static final b_2<Integer, String, String> OFFER_LOCATION_ID = MainActivity::formatOfferLocationId;

    protected volatile y4.f_2 apiClient;
    protected volatile u5.d_2 geofencingClient;
    protected volatile PendingIntent geofencePendingIntent;

    public long lastClickTime;
    private ma.c_2 authSubscription;
    private ma.c_2 offerLocationSubscription;
    private final BackendClient backendClient = new BackendClient();
    private final Handler handler = new Handler();
    private BottomNavigationView bottomNav;
    private boolean networkError;
    private TokenHolder clientToken = null;
    private boolean upgradeDialogShown;
    private BroadcastReceiver tokenReceiver;
    private AlertDialog upgradeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (!checkPlayServices())
        {
            x4.h_2.q().r(this);
        }

        tokenReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                boolean sentToken = intent.getBooleanExtra("sentTokenToServer", false);

                if (!sentToken)
                {
                    Log.e(MainActivity.class.getSimpleName(), "Error retrieving FCM registration token.");
                }
            }
        };

        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initViews();
        setupBottomNav();
        requestNotificationPermissionIfNeeded();
        connectGoogleApi();
        geofencingClient = u5.i_2.a(this);

        // Signed-in users load data straight away; otherwise sign-in runs first and loads data on
        // success.
        handler.post(Session.isSignedIn() ? this::loadInitialData : this::startMainFlow);

        backendClient.getClientToken(null).F(bb.a_2.a()).t(la.a_2.a()).B(this::onClientTokenReceived, MainActivity::onTokenFetchError);

        // Posted after the first flow so intent extras are handled once views and the initial
        // screen are queued.
        handler.post(this::handleLaunchIntent);
    }

    @Override
    protected Navigator createNavigator()
    {
        return new MessageHandler();
    }

    private void handleLaunchIntent()
    {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        handleIntentExtras(extras);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        handleIntentExtras(extras);
    }

    private void handleSignInError(Throwable throwable) throws Exception
    {
        FirebaseHelper.signOut().A(success -> onSignInFailed(throwable, success));
    }

    private void onSignInSucceeded() throws Exception
    {
        FirebaseHelper.loadFids();

        networkError = false;

        View messageView = findViewById(R.id.network_message);

        if (messageView != null)
        {
            messageView.setVisibility(View.GONE);
        }

        checkAppVersion();
        loadInitialData();
        hideLoadingPlane(null);
    }

    private static void onGoogleApiConnectionFailed(x4.b_2 connectionResult)
    {
        Log.e(MainActivity.class.getSimpleName(), "GoogleApiClient connection failed: " + connectionResult.h0());
    }

    private void requestNotificationPermission(DialogInterface dialog, int which)
    {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
    }

    protected void connectGoogleApi()
    {
        apiClient = new y4.f_2.a_2(this)
            .b(new y4.f_2.b_2()
            {
                @Override
                public void A(int cause)
                {
                    Log.w(MainActivity.class.getSimpleName(), "GoogleApiClient connection suspended: " + cause);
                }

                @Override
                public void F(Bundle bundle)
                {
                    Log.i(MainActivity.class.getSimpleName(), "GoogleApiClient connected");
                }
            })
            .c(MainActivity::onGoogleApiConnectionFailed)
            .a(u5.i_2.c)
            .d();
    }

    private void checkForcedUpdate(int versionCode, DataSnapshot snapshot) throws Exception
    {
        if (snapshot.exists())
        {
            long forcedVersion = snapshot.getValue(Long.class).longValue();

            // Shows the blocking upgrade dialog when the installed version code is below the
            // remote minimum; otherwise closes any dialog already shown.
            if (versionCode < forcedVersion)
            {
                showUpgradeDialog();
            }
            else if (upgradeDialog != null)
            {
                upgradeDialog.dismiss();
            }
        }
    }

    private static void loadTerminals(DataSnapshot snapshot) throws Exception
    {
        for (DataSnapshot child : snapshot.getChildren())
        {
            Map<String, String> map = (Map<String, String>)child.getValue();
            FlightModel.terminalMap.put(child.getKey(), map.get("last"));
        }
    }

    private static void onTerminalLoadError(Throwable throwable) throws Exception
    {
        Log.e(MainActivity.class.getSimpleName(), "Error getting terminal information: " + throwable);
    }

    private void loadRoutesFallback(Throwable throwable) throws Exception
    {
        Log.e(MainActivity.class.getSimpleName(), "Failed to get routes from server. Falling back to routes.json.");

        try
        {
            AirportModel.initRanking(JsonPathReader.readJsonObject(getAssets().open("routes.json")));
        }
        catch (IOException e)
        {
            Log.e(MainActivity.class.getSimpleName(), "Failed to get routes from routes.json");
        }
    }

    private void onClientTokenLoaded(ClientToken clientToken) throws Exception
    {
        this.clientToken = new TokenHolder(clientToken.token);
    }

    private static String extractToken(ClientToken clientToken) throws Exception
    {
        return clientToken.token;
    }

    private void startGooglePay(final int amount, final String clientToken) throws Exception
    {
        final BraintreeClient braintreeClient = new BraintreeClient(this, clientToken);

        DatabaseReference googlePayRef = FirebaseHelper.getReference("config/googlepay_enabled");

        DatabaseRx.singleValue(googlePayRef).A(snapshot -> onGooglePayEnabledChecked(braintreeClient, amount, clientToken, snapshot));
    }

    private void onGooglePayEnabledChecked(BraintreeClient braintreeClient, int amount, String clientToken, DataSnapshot snapshot) throws Exception
    {
        // A missing config value counts as disabled.
        boolean enabled = snapshot.exists() && snapshot.getValue(Boolean.class);

        new GooglePayClient(braintreeClient).isReadyToPay(this, (isReadyToPay, error) -> launchDropIn(amount, enabled, clientToken, isReadyToPay, error));
    }

    private void launchDropIn(final int amount, boolean googlePayEnabled, final String clientToken, final boolean isGooglePayReadyToPay, Exception ex)
    {
        DropInRequest dropInRequest = new DropInRequest();
        dropInRequest.A(2);

        // Google Pay settings are attached only when the readiness check reported no error.
        if (ex == null)
        {
            GooglePayRequest googlePaymentRequest = buildGooglePayRequest(amount);
            dropInRequest.setGooglePayRequest(googlePaymentRequest);
            // Google Pay is turned off in drop-in when the remote flag is off or the device is not
            // ready to pay.
            dropInRequest.B(!googlePayEnabled || !isGooglePayReadyToPay);
        }

        PayPalCheckoutRequest payPalRequest = buildPayPalRequest(amount);
        dropInRequest.setPayPalRequest(payPalRequest);
        dropInRequest.D(true);

        DropInClient dropInClient = new DropInClient(this, clientToken, dropInRequest);
        dropInClient.launchDropInForResult(this, PAYMENT_UI);
    }

    private GooglePayRequest buildGooglePayRequest(int amount)
    {
        // Amount is in cents; 1234 becomes "12.34". String.format uses the default locale, so the
        // decimal separator follows the device setting.
        p_2 transactionInfo = p_2.k0()
                .c(String.format("%.2f", amount / 100.0))
                .d(3)
                .b("AUD")
                .a();

        GooglePayRequest googlePayRequest = new GooglePayRequest();
        googlePayRequest.setTransactionInfo(transactionInfo);
        googlePayRequest.B(true);
        return googlePayRequest;
    }

    private PayPalCheckoutRequest buildPayPalRequest(int amount)
    {
        // Same cents-to-dollars conversion as the Google Pay request: 500 gives "5.00".
        PayPalCheckoutRequest payPalRequest = new PayPalCheckoutRequest(String.format("%.2f", amount / 100.0));
        payPalRequest.y("AUD");
        return payPalRequest;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYMENT_UI)
        {
            Log.d("DROPIN", "onActivityResult got");

            ParkingFragment parkingFrag = (ParkingFragment)getSupportFragmentManager().findFragmentByTag("parking");

            if (resultCode == Activity.RESULT_OK)
            {
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                parkingFrag.setPaymentSelection(result.b(), result.a(), result.c().f());
                Log.d(MainActivity.class.getSimpleName(), "onActivityResult dropin UI OK");
            }
            else
            {
                parkingFrag.enableCardDetails();

                if (resultCode == Activity.RESULT_CANCELED)
                {
                    Log.d(MainActivity.class.getSimpleName(), "onActivityResult dropin UI CANCELLED");
                }
                else
                {
                    Exception ex = (Exception)data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR");
                    Log.e(MainActivity.class.getSimpleName(), "onActivityResult dropin UI FAILED: " + data.getSerializableExtra("com.braintreepayments.api.dropin.EXTRA_ERROR"), ex);
                }
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // finish() does not return, so back-handling continues below even after a network error.
        if (networkError)
        {
            finish();
        }

        if (isTopFragmentActive())
        {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();

        if (manager.getBackStackEntryCount() > 0)
        {
            super.onBackPressed();
        }
        else
        {
            // With an empty back stack, back first returns to the home tab and only closes the
            // activity from there.
            int selectedItem = bottomNav.getSelectedItemId();

            if (selectedItem != R.id.action_home)
            {
                bottomNav.setSelectedItemId(R.id.action_home);
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        if (fragment != null)
        {
            String tag = fragment.getTag();

            // The terms and location permission screens keep the bottom navigation hidden.
            if (!"terms_text".equals(tag) && !"location_permission".equals(tag))
            {
                bottomNav.setVisibility(View.VISIBLE);
            }
        }

        v0.a_2.b(this).c(tokenReceiver, new IntentFilter("registrationComplete"));

        if (Session.isSignedIn())
        {
            checkAppVersion();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // This method reference creates a new Runnable each time, so it does not match the one
        // posted earlier and the pending retry is not removed.
        handler.removeCallbacks(this::startMainFlow);
        v0.a_2.b(this).e(tokenReceiver);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        apiClient.d();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        apiClient.e();
    }

    private void startMainFlow()
    {
        synchronized (this)
        {
            // Skips a second sign-in while one is still running; the retry posted by
            // onSignInFailed can otherwise overlap a manual start.
            if (authSubscription != null && !authSubscription.g())
            {
                return;
            }
        }

        showLoadingPlane(null, null);

        authSubscription = FirebaseHelper
            .signIn()
            .F(bb.a_2.a())
            .C(
                MainActivity::updateUserRecords,
                this::handleSignInError,
                this::onSignInSucceeded
            );
    }

    private static void updateUserRecords(Pair pair) throws Exception
    {
        String lastAuth = CalendarUtil.getTimestamp();
        String[] paths = {"userdata", "users"};

        for (String path : paths)
        {
            DatabaseReference userRef = FirebaseHelper.getReference(path + "/%s", ((UserModel)pair.first).uid);
            MapBuilder values = new MapBuilder()
                .put("last_auth", lastAuth)
                .put("firebase_project_id", "YOUR_FIREBASE_PROJECT_ID")
                .put("version", App.getInstance().getVersionName());

            if (Session.getPushToken() != null)
            {
                values.put("push_token", Session.getPushToken());
            }

            userRef.q(values.build());
        }
    }

    private static void onClientTokenError(Throwable throwable) throws Exception
    {
        Log.e(MainActivity.class.getSimpleName(), "Error getting client token", throwable);
    }

    private void onClientTokenReceived(ClientToken clientToken) throws Exception
    {
        this.clientToken = new TokenHolder(clientToken.token);
    }

    private static void onTokenFetchError(Throwable throwable) throws Exception
    {
        Log.e(MainActivity.class.getSimpleName(), throwable.getMessage());
    }

    private ja.i_2<String> fetchClientToken()
    {
        String token = null;

        if (clientToken != null)
        {
            token = clientToken.getToken();
        }

        // Uses the cached token when present; otherwise fetches one, caches it, and emits the
        // token string.
        return token == null ? backendClient.getClientToken(null)
            .F(bb.a_2.a())
            .t(la.a_2.a())
            .g(this::onClientTokenLoaded)
            .s(MainActivity::extractToken) : ja.i_2.r(token);
    }

    private static String formatOfferLocationId(Integer index, String name) throws Exception
    {
        // The id format must match between adding and removing geofences; changing it strands
        // previously registered ids.
        return String.format(CalendarUtil.getLocale(), "offerLoc_%s_%d", name, index);
    }

    private void subscribeOfferLocations()
    {
        // Skips resubscribing while a live subscription exists, so repeated calls from
        // loadInitialData and the permission callback do not stack listeners.
        if (offerLocationSubscription != null && !offerLocationSubscription.g())
        {
            return;
        }

        Log.i(MainActivity.class.getSimpleName(), "Subscribing to offer locations");

        ja.d_2<DatabaseRx.ChildEvent> newChildren = DatabaseRx.childAdded(FirebaseHelper.getReference("locations"));
        ja.d_2<DatabaseRx.ChildEvent> changedChildren = DatabaseRx.childChanged(FirebaseHelper.getReference("locations"));
        ja.d_2<DatabaseRx.ChildEvent> deletedChildren = DatabaseRx.childRemoved(FirebaseHelper.getReference("locations"));

        oa.d_2<u5.b_2> addGeofences = this::addGeofences;

        offerLocationSubscription = ja.d_2
            .k(newChildren, changedChildren, deletedChildren)
            .f(MainActivity::toOfferLocationPair)
            .v(bb.a_2.a())
            .l(la.a_2.a())
            .r(event -> onOfferLocationsChanged(addGeofences, (Pair<m8.e_2.a_2, RetailOfferLocation>)event), MainActivity::onOfferLocationsError);
    }

    private static pc.a_2 toOfferLocationPair(DatabaseRx.ChildEvent event) throws Exception
    {
        m8.e_2.a_2 eventType = event.type;

        RetailOfferLocation retailOfferLocation = RetailOfferLocation.fromJson((Map)event.snapshot.getValue());
        retailOfferLocation.name = event.snapshot.getKey();

        return ja.d_2.x(ja.d_2.j(eventType), ja.d_2.j(retailOfferLocation), Pair::new);
    }

    private void onOfferLocationsChanged(oa.d_2<u5.b_2> addGeofences, Pair<m8.e_2.a_2, RetailOfferLocation> event) throws Exception
    {
        switch (event.first)
        {
            case CHILD_ADDED:
            case CHILD_CHANGED:
                // Old geofences for this location are removed first so a changed location does not
                // keep stale areas alongside the new ones.
                removeGeofencesFor(event.second.name);

                // Each geofence id is built from its list index and the location name, e.g. index
                // 2 of "cafe" gives "offerLoc_cafe_2". removeGeofencesFor relies on this same
                // pattern.
                for (int i = 0; i < event.second.geofences.size(); ++i)
                {
                    RetailOfferLocation.Geofence geofence = event.second.geofences.get(i);

                    u5.b_2 triggeredGeofence = new u5.b_2.a_2()
                            .d(OFFER_LOCATION_ID.apply(i, event.second.name))
                            .b(geofence.latitude.doubleValue(), geofence.longitude.doubleValue(), geofence.radius.intValue())
                            .c(-1L)
                            .e(1)
                            .a();

                    addGeofences.accept(triggeredGeofence);
                }

                break;
            case CHILD_REMOVED:
                removeGeofencesFor(event.second.name);
                break;
            default:
                break;
        }
    }

    private static void onOfferLocationsError(Throwable throwable) throws Exception
    {
        Log.e(MainActivity.class.getSimpleName(), "Error fetching retail offer locations: " + throwable.toString());
    }

    private void addGeofences(u5.b_2 geofence) throws Exception
    {
        registerGeofences(Collections.singletonList(geofence));
    }

    private FlightModel.FirebaseKey getFlightKey(Bundle extras)
    {
        FlightModel.FirebaseKey flightKey = null;

        if (extras != null)
        {
            String stringKey = extras.getString("flight_key");
            // The key is removed after reading so the same extras do not open the flight again
            // when handled a second time.
            extras.remove("flight_key");
            flightKey = FlightModel.parseFirebaseKey(stringKey);
        }

        return flightKey;
    }

    private void handleIntentExtras(Bundle extras)
    {
        if (extras == null)
        {
            return;
        }

        // -1 marks "no tab requested"; when a tab is given, flight and offer keys are ignored.
        int selectedTab = extras.getInt("selected_tab", -1);

        if (selectedTab != -1)
        {
            bottomNav.setSelectedItemId(selectedTab);
        }
        else
        {
            Pair<BaseFragment, String> result = null;
            FlightModel.FirebaseKey flightKey = getFlightKey(extras);

            if (flightKey != null)
            {
                FragmentManager manager = getSupportFragmentManager();
                FlightDetailsFragment fragment = (FlightDetailsFragment)manager.findFragmentByTag("flight_details");

                // Does not push a new details screen when the same flight is already shown.
                if (fragment == null || !fragment.getFlightKey().equals(flightKey))
                {
                    result = Pair.create(FlightDetailsFragment.newInstanceForKey(flightKey), "flight_details");
                }
            }
            else
            {
                String offerKey = extras.getString("offer_key", null);

                if (offerKey != null)
                {
                    result = Pair.create(RetailOfferFragment.newInstance(offerKey), "retail_offer");
                }
            }

            if (result != null)
            {
                sendStateMessage(FRAGMENT_PUSH, result);
            }
        }
    }

    private void removeAllGeofences()
    {
        Log.i(MainActivity.class.getSimpleName(), "Removing all geofences");
        geofencingClient.q(getGeofencePendingIntent());
    }

    private void removeGeofencesFor(String apIdName) throws Exception
    {
        Log.i(MainActivity.class.getSimpleName(), String.format(CalendarUtil.getLocale(), "Removing geofences for: %s", apIdName));
        List<String> ids = new ArrayList<>();

        // Clears ids with indexes 0 to 4 only. A location that had more than five geofences keeps
        // the extras registered, because they use the same "offerLoc_name_index" pattern.
        for (int i = 0; i < 5; ++i)
        {
            ids.add(OFFER_LOCATION_ID.apply(i, apIdName));
        }

        geofencingClient.r(ids);
    }

    @SuppressLint("MissingPermission")
    private void registerGeofences(List<u5.b_2> geofences)
    {
        final StringBuilder idString = new StringBuilder("Geofence ids: ");

        for (u5.b_2 geofence : geofences)
        {
            idString.append(geofence.C());
            idString.append(", ");
        }

        geofencingClient
            .p(buildGeofencingRequest(geofences), getGeofencePendingIntent())
            .g(this, v -> onGeofencesAdded(idString, v))
            .d(this, ex -> onGeofencesFailed(idString, ex));
    }

    private u5.f_2 buildGeofencingRequest(List<u5.b_2> geofences)
    {
        return new u5.f_2.a_2()
                .d(1)
                .b(geofences)
                .c();
    }

    private static void onGeofencesAdded(StringBuilder idString, Void v)
    {
        Log.i(MainActivity.class.getSimpleName(), "Added geofences: " + idString.toString());
    }

    private static void onGeofencesFailed(StringBuilder idString, Exception ex)
    {
        Log.e(MainActivity.class.getSimpleName(), "Failed to add geofences: " + idString.toString(), ex);
    }

    private void setupBottomNav()
    {
        bottomNav = (BottomNavigationView)findViewById(R.id.bottom_nav);
        Typeface light = Typeface.createFromAsset(getAssets(), "fonts/Archia-Light.otf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/Archia-Bold.otf");

        BottomNavigationMenuView bottomNavView = (BottomNavigationMenuView)bottomNav.getChildAt(0);

        // TODO: Fix this nesting mess.
        for (int i = 0; i < bottomNavView.getChildCount(); ++i)
        {
            // Relies on the internal child order of the material bottom navigation views: item
            // child 1 holds two labels, styled light then bold.
            ViewGroup item = (BottomNavigationItemView)bottomNavView.getChildAt(i);
            ViewGroup text = (ViewGroup)item.getChildAt(1);
            ((TextView)text.getChildAt(0)).setTypeface(light, Typeface.NORMAL);
            ((TextView)text.getChildAt(1)).setTypeface(bold, Typeface.NORMAL);
        }

        bottomNav.setOnNavigationItemSelectedListener(this::onBottomNavItemSelected);
        bottomNav.setOnNavigationItemReselectedListener(this::onBottomNavItemReselected);
    }

    private boolean onBottomNavItemSelected(MenuItem item)
    {
        BaseFragment fragment = null;
        String tag = null;
        int id = item.getItemId();

        if (id == R.id.action_home)
        {
            fragment = FlightDeckFragment.newInstance();
            tag = "flight_deck";
        }
        else if (id == R.id.action_flights)
        {
            fragment = FlightStatusFragment.newInstance();
            tag = "flight_status";
        }
        else if (id == R.id.action_book_parking)
        {
            fragment = ParkingFragment.newInstance();
            tag = "parking";
        }
        else if (id == R.id.action_parking_location)
        {
            fragment = ParkingLocationFragment.newInstance(null);
            tag = "parking_location";
        }
        else if (id == R.id.action_more)
        {
            fragment = MoreFragment.newInstance();
            tag = "more";
        }

        sendStateMessage(FRAGMENT_REPLACE, Pair.create(fragment, tag));

        return true;
    }

    private void onBottomNavItemReselected(MenuItem item)
    {
        FragmentManager manager = getSupportFragmentManager();

        // Reselecting the current tab pops it back to its root screen.
        while (manager.getBackStackEntryCount() > 0)
        {
            popBackStackIfPossible();
        }
    }

    private void showInitialFragment()
    {
        FragmentManager manager = getSupportFragmentManager();

        if (manager.findFragmentById(R.id.fragment_container) == null)
        {
            BaseFragment fragment;
            String tag;

            // Terms count as accepted only when the stored version equals 1; any other value shows
            // the terms again.
            boolean agreementAccepted = v1.a_2.c(this).getInt("agreement_accepted_version", 0) == 1;

            if (!agreementAccepted)
            {
                fragment = TermsAndConditionsFragment.newInstance();
                tag = "terms_text";
            }
            else if (!hasLocationPermission() && shouldRequestLocationPermission())
            {
                fragment = LocationPermissionFragment.newInstance();
                tag = "location_permission";
            }
            else
            {
                Bundle extras = getIntent().getExtras();
                FlightModel.FirebaseKey flightKey = getFlightKey(extras);
                fragment = flightKey == null ? FlightDeckFragment.newInstance() : FlightDeckFragment.newInstanceWithFlightKey(flightKey.stringKey());
                bottomNav.setVisibility(View.VISIBLE);
                tag = "flight_deck";
            }

            sendStateMessage(FRAGMENT_REPLACE, Pair.create(fragment, tag));
        }
    }

    public boolean hasLocationPermission()
    {
        return ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldRequestLocationPermission()
    {
        // Before Android 6 permissions are granted at install, so there is nothing to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return false;
        }
        else
        {
            SharedPreferences prefs = v1.a_2.c(this);
            boolean doNotAsk = prefs.getBoolean("do_not_request_location_permission", false);
            return !doNotAsk;
        }
    }

    private void registerDefaultGeofences()
    {
        List<GeofencedArea> areas = new ArrayList<>();
        List<u5.b_2> geofences = new ArrayList<>();
        List<String> ids = new ArrayList<>();

        areas.add(LocationConstants.kPerthAirportGeofence);
        areas.addAll(LocationConstants.getCarParkEntranceGeofences());

        for (GeofencedArea area : areas)
        {
            ids.add(area.name);

            u5.b_2 geofence = new u5.b_2.a_2()
                .d(area.name)
                .b(area.latitude, area.longitude, area.radius)
                .c(-1L)
                .e(1)
                .a();

            geofences.add(geofence);
        }

        // Removes existing default geofences by name before registering them again, so ids are not
        // duplicated.
        geofencingClient.r(ids);
        registerGeofences(geofences);
    }

    private PendingIntent getGeofencePendingIntent()
    {
        if (geofencePendingIntent != null)
        {
            return geofencePendingIntent;
        }

        // One shared PendingIntent is cached so adds and removes all refer to the same receiver
        // intent.
        geofencePendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, GeofenceTransitionsReceiver.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    private void checkAppVersion()
    {
        PackageManager packageManager = getPackageManager();

        try
        {
            int versionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;

            DatabaseReference forcedVersionRef = FirebaseHelper.getReference("config/forced_version_android");

            DatabaseRx.singleValue(forcedVersionRef).A(snapshot -> checkForcedUpdate(versionCode, snapshot));
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            Log.e(MainActivity.class.getSimpleName(), ex.getMessage());
        }
    }

    private void loadInitialData()
    {
        showInitialFragment();

        DatabaseReference terminalsRef = FirebaseHelper.getReference("data/terminals");

        // One time load of terminal data.
        DatabaseRx.singleValue(terminalsRef)
            .F(bb.a_2.a())
            .t(la.a_2.a())
            .B(MainActivity::loadTerminals, MainActivity::onTerminalLoadError);

        // All geofences are cleared before offer and default geofences are registered again.
        removeAllGeofences();
        subscribeOfferLocations();
        registerDefaultGeofences();

        backendClient.getRoutes()
            .F(bb.a_2.a())
            .t(la.a_2.a())
            .B(AirportModel::initRanking, this::loadRoutesFallback);
    }

    private void onSignInFailed(Throwable throwable, Boolean success) throws Exception
    {
        Log.e(MainActivity.class.getSimpleName(), "Firebase auth error:", throwable);

        networkError = true;

        View messageView = findViewById(R.id.network_message);

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);
        }

        // Retries sign-in every 10 seconds after a failure until it succeeds.
        handler.postDelayed(this::startMainFlow, 10000L);
    }

    private void showUpgradeDialog()
    {
        // Guards against stacking dialogs, since checkAppVersion runs on every resume and after
        // sign-in.
        if (upgradeDialogShown)
        {
            return;
        }

        upgradeDialogShown = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Upgrade required");
        builder.setMessage("Your app version is out of date, please upgrade from the Play Store.");
        builder.setPositiveButton("Play Store", this::onPlayStoreClicked);

        upgradeDialog = builder.create();
        // The dialog cannot be dismissed by the user; only a later version check that passes
        // closes it.
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();
    }

    private void onPlayStoreClicked(DialogInterface dialog, int which)
    {
        // Resets the flag so the dialog can be shown again when the user returns without
        // upgrading.
        upgradeDialogShown = false;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=au.com.perthairport.perthairport"));
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    public void startPayment(final int amount)
    {
        fetchClientToken().B(token -> startGooglePay(amount, token), MainActivity::onClientTokenError);
    }

    public ja.i_2<TransactionResponse> createTransaction(int amount, String clientToken, String nonce, String email, String deviceData)
    {
        return backendClient.createTransaction(amount, clientToken, nonce, email, deviceData);
    }

    public ja.i_2<VoidTransactionResponse> voidTransaction(String braintreeId)
    {
        return backendClient.voidTransaction(braintreeId);
    }

    @Override
    public TermsAndConditionsFragment.Listener termsScreen()
    {
        return new TermsAndConditionsFragment.Listener()
        {
            @Override
            public void onAccept()
            {
                v1.a_2.c(MainActivity.this).edit().putInt("agreement_accepted_version", 1).apply();

                if (!hasLocationPermission() && shouldRequestLocationPermission())
                {
                    sendStateMessage(FRAGMENT_REPLACE, Pair.create(LocationPermissionFragment.newInstance(), "location_permission"));
                }
                else
                {
                    bottomNav.setVisibility(View.VISIBLE);
                    sendStateMessage(FRAGMENT_REPLACE, Pair.create(FlightDeckFragment.newInstance(), "flight_deck"));
                }
            }

            @Override
            public void onDecline()
            {
                sendStateMessage(FRAGMENT_PUSH, Pair.create(TermsAndConditionsTextFragment.newInstance(false), "terms_text"));
            }
        };
    }

    @Override
    public LocationPermissionFragment.LocationPermissionListener locationPermissionScreen()
    {
        return new LocationPermissionFragment.LocationPermissionListener()
        {
            @Override
            public void onPermissionResult(boolean isGranted)
            {
                if (isGranted)
                {
                    removeAllGeofences();
                    subscribeOfferLocations();
                    registerDefaultGeofences();
                }

                bottomNav.setVisibility(View.VISIBLE);
                sendStateMessage(FRAGMENT_REPLACE, Pair.create(FlightDeckFragment.newInstance(), "flight_deck"));
            }
        };
    }

    @Override
    public FlightDeckFragment.FlightDeckListener flightDeckScreen()
    {
        return new FlightDeckFragment.FlightDeckListener()
        {
            @Override
            public void onNoFlightsAction()
            {
                if (canNavigate())
                {
                    App.getInstance().setActive(false);
                    bottomNav.setSelectedItemId(R.id.action_flights);
                }
            }

            @Override
            public void onSetParkingLocation(Location query)
            {
                if (canNavigate())
                {
                    bottomNav.setSelectedItemId(R.id.action_parking_location);
                }
            }

            @Override
            public void onRetailOfferSelected(RetailOfferCardInfo cardInfo)
            {
                if (canNavigate())
                {
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(RetailOfferFragment.newInstance(cardInfo.uid), "retail_offer"));
                }
            }

            @Override
            public void onFlightDetails(FlightModel flight)
            {
                if (canNavigate())
                {
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(FlightDetailsFragment.newInstanceForModel(flight), "flight_details"));
                }
            }

            @Override
            public void onBookingView(String braintreeId)
            {
                if (canNavigate())
                {
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(ParkingDetailsFragment.newInstance(braintreeId), "parking_details"));
                }
            }

            @Override
            public void onParkingPrompt(ParkingPromptCardInfo parkingPrompt)
            {
                if (canNavigate())
                {
                    bottomNav.setSelectedItemId(R.id.action_book_parking);
                    Pair<BaseFragment, String> messageContent = Pair.create(ParkingFragment.newInstanceFromPrompt(parkingPrompt), "parking");
                    sendStateMessage(FRAGMENT_REPLACE, messageContent);
                }
            }

            @Override
            public void onOpenFlight(String stringKey)
            {
                if (canNavigate())
                {
                    FlightModel.FirebaseKey flightKey = FlightModel.parseFirebaseKey(stringKey);
                    Pair<BaseFragment, String> messageContent = Pair.create(FlightDetailsFragment.newInstanceForKey(flightKey), "flight_details");
                    sendStateMessage(FRAGMENT_PUSH, messageContent);
                }
            }

            @Override
            public void onDisplayTraffic(TrafficCardInfo trafficCardInfo)
            {
                if (canNavigate())
                {
                    bottomNav.setSelectedItemId(R.id.action_more);
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(TrafficFragment.createInstanceWithCardInfo(trafficCardInfo), "traffic"));
                }
            }
        };
    }

    @Override
    public FlightStatusFragment.FlightStatusListener flightStatusScreen()
    {
        return new FlightStatusFragment.FlightStatusListener()
        {
            @Override
            public void onFlightSelected(FlightModel flight)
            {
                if (canNavigate())
                {
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(FlightDetailsFragment.newInstanceForModel(flight), "flight_details"));
                }
            }

            @Override
            public void onSearchRequested()
            {
                sendStateMessage(FRAGMENT_PUSH, Pair.create(FlightSearchFragment.newInstance(), "flight_search"));
            }
        };
    }

    @Override
    public FlightSearchFragment.Listener flightSearchScreen()
    {
        return new FlightSearchFragment.Listener()
        {
            @Override
            public void onFlightSelected(FlightModel flight)
            {
                if (canNavigate())
                {
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(FlightDetailsFragment.newInstanceForModel(flight), "flight_details"));
                }
            }
        };
    }

    @Override
    public FlightDetailsFragment.Listener flightDetailsScreen()
    {
        return new FlightDetailsFragment.Listener()
        {
            @Override
            public void onTerminalSelected(Calendar time, String terminal)
            {
                if (canNavigate())
                {
                    bottomNav.setSelectedItemId(R.id.action_more);
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(TrafficFragment.createInstanceWithFlight(time, terminal), "traffic"));
                }
            }

            @Override
            public void onPerthArrival()
            {
                App.getInstance().setActive(false);
                bottomNav.setSelectedItemId(R.id.action_home);
            }

            @Override
            public void onReturnFlightSelected()
            {
                App.getInstance().setActive(true);

                sendStateMessage(FRAGMENT_POP_TO_TAG, "flight_status");
            }
        };
    }

    @Override
    public MoreFragment.MoreListener moreScreen()
    {
        return new MoreFragment.MoreListener()
        {
            @Override
            public void onTrafficSelected()
            {
                sendStateMessage(FRAGMENT_PUSH, Pair.create(TrafficFragment.createInstance(), "traffic"));
            }

            @Override
            public void onTermsSelected()
            {
                sendStateMessage(FRAGMENT_PUSH, Pair.create(TermsAndConditionsTextFragment.newInstance(true), "terms_text"));
            }

            @Override
            public void onWebsiteSelected()
            {
                Uri perthAirportUri = Uri.parse(getString(R.string.url_perth_airport_website));
                Intent webIntent = new Intent(Intent.ACTION_VIEW, perthAirportUri);
                startActivity(webIntent);
            }
        };
    }

    @Override
    public ParkingLocationFragment.ParkingLocationListener parkingLocationScreen()
    {
        return new ParkingLocationFragment.ParkingLocationListener()
        {
            @Override
            public void onParkingLocationSet(Location location)
            {
                FlightDeckFragment flightDeckFrag = (FlightDeckFragment)getSupportFragmentManager().findFragmentByTag("flight_deck");

                if (flightDeckFrag != null)
                {
                    flightDeckFrag.setParkingLocation(location);
                }
            }
        };
    }

    @Override
    public ParkingFragment.Listener parkingScreen()
    {
        return new ParkingFragment.Listener()
        {
            @Override
            public void onPrivacyNoticeClicked()
            {
                if (canNavigate())
                {
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(ParkingPrivacyNoticeFragment.newInstance(), "parking_privacy_notice"));
                }
            }

            @Override
            public void onLearnMoreRequested(CarParkModel carPark)
            {
                if (canNavigate())
                {
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(CarParkDetailsFragment.newInstance(carPark), "car_park_details"));
                }
            }

            @Override
            public void onBookingCompleted(String braintreeId)
            {
                if (canNavigate())
                {
                    // Both messages go through the navigator in order, so the parking screen is
                    // popped before the details screen is pushed on top.
                    sendStateMessage(FRAGMENT_POP_ONE, null);
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(ParkingDetailsFragment.newInstance(braintreeId), "parking_details"));
                }
            }
        };
    }

    private boolean canNavigate()
    {
        long now = System.currentTimeMillis();

        // Navigation requests within 1000 ms of the last accepted one are ignored, e.g. a second
        // tap 400 ms after the first does nothing.
        if (now - lastClickTime > 1000)
        {
            lastClickTime = now;
            return true;
        }

        return false;
    }

    private boolean checkPlayServices()
    {
        x4.h_2 apiAvailability = x4.h_2.q();
        int resultCode = apiAvailability.i(this);

        // 0 means Play Services are available; resolvable errors show a dialog, others close the
        // activity.
        if (resultCode != 0)
        {
            if (apiAvailability.m(resultCode))
            {
                apiAvailability.n(this, resultCode, 9000).show();
            }
            else
            {
                Log.i(MainActivity.class.getSimpleName(), "This device is not supported.");
                finish();
            }

            return false;
        }

        return true;
    }

    private void requestNotificationPermissionIfNeeded()
    {
        // Notification permission only needs a runtime request from Android 13 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS"))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Notifications");
                builder.setMessage("The Skyharbour app needs permission to notify you about flight status updates.");
                builder.setPositiveButton("OK", this::requestNotificationPermission);

                Dialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
                dialog.show();
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
            }
        }
    }

    public y4.f_2 getGoogleApiClient()
    {
        return apiClient;
    }

    protected static class MessageHandler extends Navigator
    {
        @Override
        protected final void processMessage(Message message)
        {
            // The target can be null once the activity is gone; messages arriving then are
            // dropped.
            MainActivity activity = (MainActivity)target;

            if (activity == null)
            {
                return;
            }

            FragmentManager manager = activity.getSupportFragmentManager();

            switch (message.what)
            {
                case FRAGMENT_REPLACE:
                    {
                        Pair<BaseFragment, String> content = (Pair<BaseFragment, String>)message.obj;
                        int backStackCount = manager.getBackStackEntryCount();

                        // The count is read once before popping, so each pop targets a fixed
                        // number of entries rather than re-reading a shrinking count.
                        for (int i = 0; i < backStackCount; ++i)
                        {
                            activity.popBackStackIfPossible();
                        }

                        activity.hideLoadingPlane(null);
                        activity.beginSlideTransaction().replace(R.id.fragment_container, content.first, content.second).commit();
                    }

                    break;
                case FRAGMENT_PUSH:
                    {
                        Pair<BaseFragment, String> content = (Pair<BaseFragment, String>)message.obj;
                        // The back-stack entry is named after the fragment tag, which is what
                        // FRAGMENT_POP_TO_TAG matches against.
                        activity.beginSlideTransaction().replace(R.id.fragment_container, content.first, content.second).addToBackStack(content.second).commit();
                        activity.hideLoadingPlane(null);

                        ActionBar actionBar = activity.getSupportActionBar();

                        if (actionBar != null)
                        {
                            actionBar.setDisplayHomeAsUpEnabled(true);
                        }
                    }

                    break;
                case FRAGMENT_POP_TO_TAG:
                    {
                        String tag = (String)message.obj;
                        int backStackCount = manager.getBackStackEntryCount();
                        int lastIndex = backStackCount - 1;

                        // Pops entries above the first one named tag, scanning from the top; if no
                        // entry matches, every entry is popped. An entry with a null name would
                        // throw here.
                        while (lastIndex >= 0 && !manager.getBackStackEntryAt(lastIndex).getName().equals(tag))
                        {
                            activity.popBackStackIfPossible();
                            --lastIndex;
                        }
                    }

                    break;
                case FRAGMENT_POP_ONE:
                    {
                        activity.popBackStackIfPossible();
                    }

                    break;
            }
        }
    }
}

/*
 * Hosts the single fragment container and bottom navigation bar, and drives start-up. Start-up
 * signs in through FirebaseHelper with a ten-second retry, then loads terminals, routes and
 * geofences and checks a forced app version. Screens never swap fragments themselves: the
 * listeners returned by the ScreenProvider methods send REPLACE, PUSH, POP_ONE or POP_TO_TAG
 * messages, and MessageHandler turns those into fragment transactions. Retail-offer geofences
 * follow the database's "locations" node live. Payment runs from startPayment through
 * fetchClientToken, startGooglePay, the Google Pay checks and launchDropIn, and ends in
 * onActivityResult, which hands the result to the "parking" fragment.
 */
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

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

import auth.TokenHolder;
import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import preferences.AuthPrefs;
import navigation.Navigator;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.database.DataSnapshot;
import com.google.common.collect.ImmutableMap;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.core.view.Event;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.reactivestreams.Publisher;

public class MainActivity extends BaseActivity implements ScreenProvider
{
    /**
     * Request code for the Drop-in screen; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int PAYMENT_UI = 100;

    // Message types handled by MessageHandler.
    private static final int FRAGMENT_POP_ONE = 0;
    private static final int FRAGMENT_POP_TO_TAG = 1;
    /**
     * REPLACE clears the back stack and swaps the root screen, while PUSH stacks a screen whose
     * tag becomes its back-stack entry name, which POP_TO_TAG later matches.
     */
    private static final int FRAGMENT_REPLACE = 2;
    private static final int FRAGMENT_PUSH = 3;

    /**
     * Builds geofence request ids from an index and a location name. Both adding and removing
     * offer geofences use it, so the ids they produce always match.
     */
    private static final BiFunction<Integer, String, String> OFFER_LOCATION_ID = MainActivity::formatOfferLocationId;

    /**
     * Built by connectGoogleApi during onCreate, connected in onStart and disconnected in onStop;
     * getGoogleApiClient exposes it.
     */
    protected volatile GoogleApiClient apiClient;
    protected volatile GeofencingClient geofencingClient;
    /**
     * Cached by getGeofencePendingIntent and null until the first geofence add or remove asks for
     * it.
     */
    protected volatile PendingIntent geofencePendingIntent;

    /**
     * Milliseconds of the last navigation that canNavigate let through; canNavigate updates it
     * only on those occasions.
     */
    public long lastClickTime;
    /**
     * Kept so that startMainFlow can tell a sign-in still in flight from one that has completed or
     * failed.
     */
    private Disposable authSubscription;
    /**
     * The live listener on the "locations" node. onDestroy disposes it, and the
     * location-permission callback disposes it before subscribing again.
     */
    private Disposable offerLocationSubscription;
    private final BackendClient backendClient = new BackendClient();
    /**
     * Created with the activity, so it posts to the main thread's looper. It runs deferred
     * start-up work and the sign-in retry.
     */
    private final Handler handler = new Handler();
    /**
     * One Runnable instance is kept so that removeCallbacks in onPause matches the object posted
     * by onSignInFailed and onResume.
     */
    private final Runnable retrySignIn = this::startMainFlow;
    private BottomNavigationView bottomNav;
    /**
     * Set when sign-in fails and cleared when it succeeds. While it is set, back closes the
     * activity and onResume posts the retry again.
     */
    private boolean networkError;
    /**
     * Braintree client token from the backend; fetchClientToken reuses it instead of requesting a
     * new one.
     */
    private TokenHolder clientToken = null;
    /**
     * Stops showUpgradeDialog from stacking dialogs when the version check runs again on each
     * resume.
     */
    private boolean upgradeDialogShown;
    /**
     * Receives the local "registrationComplete" broadcast; onResume registers it and onPause
     * unregisters it.
     */
    private BroadcastReceiver tokenReceiver;
    private AlertDialog upgradeDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When Play Services is missing or unusable, checkPlayServices has already shown an error
        // dialog or finished the activity; this also asks the library to make the services
        // available.
        if (!checkPlayServices())
        {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        }

        // Only logs: a broadcast whose "sentTokenToServer" extra is false or absent counts as a
        // failed push-token registration.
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
        // Only builds the client; the first connect call happens in onStart.
        connectGoogleApi();
        geofencingClient = LocationServices.getGeofencingClient(this);

        // Posted rather than called, so it runs after onCreate returns. A stored sign-in goes
        // straight to loading data; otherwise startMainFlow signs in first and loads data once
        // that completes.
        handler.post(AuthPrefs.isSignedIn() ? this::loadInitialData : this::startMainFlow);

        // Prefetches the payment client token in the background so that a later startPayment can
        // skip the request. A failure only logs and leaves the cache null, and fetchClientToken
        // then asks again.
        backendClient.getClientToken(null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onClientTokenReceived, MainActivity::onTokenFetchError);
    }

    @Override
    protected Navigator createNavigator()
    {
        // Supplies MessageHandler as this activity's Navigator, so the fragment message codes
        // above are read by its processMessage.
        return new MessageHandler();
    }

    /**
     * Called once, posted from loadInitialData; handleIntentExtras returns at once when the intent
     * carries no extras.
     */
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

    /**
     * Error path of the sign-in stream. It signs out first, then onSignInFailed logs the error,
     * shows the network message and schedules the retry.
     */
    private void handleSignInError(Throwable throwable) throws Exception
    {
        FirebaseHelper.signOut().subscribe(success -> onSignInFailed(throwable, success));
    }

    /**
     * Completion path of startMainFlow's stream. It hides any network message a previous failure
     * showed, runs the version check and then the same data load that a stored sign-in runs from
     * onCreate.
     */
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

    private static void onGoogleApiConnectionFailed(ConnectionResult connectionResult)
    {
        Log.e(MainActivity.class.getSimpleName(), "GoogleApiClient connection failed: " + connectionResult.getErrorCode());
    }

    /**
     * Positive-button handler of the rationale dialog; it makes the same request as the direct
     * path in requestNotificationPermissionIfNeeded.
     */
    private void requestNotificationPermission(DialogInterface dialog, int which)
    {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 2);
    }

    protected void connectGoogleApi()
    {
        // The connection callbacks only log; nothing in this class waits for the connection.
        apiClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
            {
                @Override
                public void onConnectionSuspended(int cause)
                {
                    Log.w(MainActivity.class.getSimpleName(), "GoogleApiClient connection suspended: " + cause);
                }

                @Override
                public void onConnected(Bundle bundle)
                {
                    Log.i(MainActivity.class.getSimpleName(), "GoogleApiClient connected");
                }
            })
            .addOnConnectionFailedListener(MainActivity::onGoogleApiConnectionFailed)
            .addApi(LocationServices.API)
            .build();
    }

    /**
     * Runs when the config/forced_version_android value arrives, and a missing value changes
     * nothing. For example, versionCode 41 against a stored 42 shows the upgrade dialog, while
     * versionCode 42 or higher dismisses a dialog already showing.
     */
    private void checkForcedUpdate(int versionCode, DataSnapshot snapshot) throws Exception
    {
        if (snapshot.exists())
        {
            long forcedVersion = snapshot.getValue(Long.class).longValue();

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

    /**
     * Copies the "last" field of each child under data/terminals into FlightModel.terminalMap,
     * keyed by the child's key. This method only adds or overwrites entries and never removes any.
     */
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

    /**
     * Error path of getRoutes: the ranking is seeded from the bundled routes.json asset instead.
     * If reading the asset also fails, it only logs and leaves the ranking as it was.
     */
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

    /**
     * Caches a freshly fetched token so the next fetchClientToken call returns it without a
     * request.
     */
    private void onClientTokenLoaded(ClientToken clientToken) throws Exception
    {
        this.clientToken = new TokenHolder(clientToken.token);
    }

    /**
     * Unwraps the token string for the map step in fetchClientToken.
     */
    private static String extractToken(ClientToken clientToken) throws Exception
    {
        return clientToken.token;
    }

    /**
     * Second step of the payment path. It builds a Braintree client from the token, then reads
     * config/googlepay_enabled once before deciding whether Drop-in offers Google Pay.
     */
    private void startGooglePay(final int amount, final String clientToken) throws Exception
    {
        final BraintreeClient braintreeClient = new BraintreeClient(this, clientToken);

        DatabaseReference googlePayRef = FirebaseHelper.getReference("config/googlepay_enabled");

        DatabaseRx.singleValue(googlePayRef).subscribe(snapshot -> onGooglePayEnabledChecked(braintreeClient, amount, clientToken, snapshot));
    }

    private void onGooglePayEnabledChecked(BraintreeClient braintreeClient, int amount, String clientToken, DataSnapshot snapshot) throws Exception
    {
        // Google Pay counts as enabled only when the config value exists and is true, so a missing
        // node turns it off.
        boolean enabled = snapshot.exists() && snapshot.getValue(Boolean.class);

        // isReadyToPay answers asynchronously, and launchDropIn receives both its readiness answer
        // and any error.
        new GooglePayClient(braintreeClient).isReadyToPay(this, (isReadyToPay, error) -> launchDropIn(amount, enabled, clientToken, isReadyToPay, error));
    }

    /**
     * Amount is in cents throughout. If the readiness check returned an error, no Google Pay
     * request is attached at all. Otherwise one is attached but disabled unless both the config
     * flag and device readiness allow it. PayPal is always offered, and the result comes back to
     * onActivityResult under PAYMENT_UI.
     */
    private void launchDropIn(final int amount, boolean googlePayEnabled, final String clientToken, final boolean isGooglePayReadyToPay, Exception ex)
    {
        DropInRequest dropInRequest = new DropInRequest();
        dropInRequest.setCardholderNameStatus(2);

        if (ex == null)
        {
            GooglePayRequest googlePaymentRequest = buildGooglePayRequest(amount);
            dropInRequest.setGooglePayRequest(googlePaymentRequest);
            dropInRequest.setGooglePayDisabled(!googlePayEnabled || !isGooglePayReadyToPay);
        }

        PayPalCheckoutRequest payPalRequest = buildPayPalRequest(amount);
        dropInRequest.setPayPalRequest(payPalRequest);
        dropInRequest.setMaskCardNumber(true);

        DropInClient dropInClient = new DropInClient(this, clientToken, dropInRequest);
        dropInClient.launchDropInForResult(this, PAYMENT_UI);
    }

    private GooglePayRequest buildGooglePayRequest(int amount)
    {
        // Amount is in cents; 1234 becomes "12.34".
        TransactionInfo transactionInfo = TransactionInfo.newBuilder()
                .setTotalPrice(String.format(CalendarUtil.getLocale(), "%.2f", amount / 100.0))
                .setTotalPriceStatus(3)
                .setCurrencyCode("AUD")
                .build();

        GooglePayRequest googlePayRequest = new GooglePayRequest();
        googlePayRequest.setTransactionInfo(transactionInfo);
        googlePayRequest.setBillingAddressRequired(true);
        return googlePayRequest;
    }

    /**
     * Formats the amount exactly as the Google Pay request does, so both show the same total; for
     * example, 550 cents becomes "5.50".
     */
    private PayPalCheckoutRequest buildPayPalRequest(int amount)
    {
        PayPalCheckoutRequest payPalRequest = new PayPalCheckoutRequest(String.format(CalendarUtil.getLocale(), "%.2f", amount / 100.0));
        payPalRequest.setCurrencyCode("AUD");
        return payPalRequest;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PAYMENT_UI)
        {
            Log.d("DROPIN", "onActivityResult got");

            // The result goes to the fragment tagged "parking", so that fragment must be present
            // in the fragment manager when Drop-in returns.
            ParkingFragment parkingFrag = (ParkingFragment)getSupportFragmentManager().findFragmentByTag("parking");

            if (resultCode == Activity.RESULT_OK)
            {
                // On success, the payment nonce, its description and the payment type's drawable
                // go to the parking fragment.
                DropInResult result = data.getParcelableExtra("com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT");
                parkingFrag.setPaymentSelection(result.getPaymentMethodNonce(), result.getPaymentDescription(), result.getPaymentMethodType().getDrawable());
                Log.d(MainActivity.class.getSimpleName(), "onActivityResult dropin UI OK");
            }
            else
            {
                // Any result other than OK, whether a cancel or an error, re-enables card entry on
                // the parking fragment so payment can be tried again.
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
        // While sign-in is failing, back closes the activity rather than navigating.
        if (networkError)
        {
            finish();
            return;
        }

        // The top fragment gets the first chance to consume back.
        if (handleBackInTopFragment())
        {
            return;
        }

        FragmentManager manager = getSupportFragmentManager();

        // Pushed screens are popped first. At a tab's root, back switches to the home tab, and
        // back exits only from the home tab.
        if (manager.getBackStackEntryCount() > 0)
        {
            super.onBackPressed();
        }
        else
        {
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

            // The terms and location-permission screens are shown without the bottom bar, so
            // resuming on either must not reveal it.
            if (!"terms_text".equals(tag) && !"location_permission".equals(tag))
            {
                bottomNav.setVisibility(View.VISIBLE);
            }
        }

        // Paired with the unregister in onPause, so the receiver only runs while the activity is
        // in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(tokenReceiver, new IntentFilter("registrationComplete"));

        if (AuthPrefs.isSignedIn())
        {
            // Repeats the forced-version check on each resume for a signed-in user, so a value
            // raised while the app sat in the background still takes effect.
            checkAppVersion();
        }

        // After a failed sign-in, the retry that onPause removed is posted again.
        if (networkError)
        {
            handler.postDelayed(retrySignIn, 10000L);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // A pending sign-in retry waits while paused; onResume posts it again.
        handler.removeCallbacks(retrySignIn);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(tokenReceiver);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Connects for the activity's visible lifetime; onStop disconnects.
        apiClient.connect();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The offer-location listeners hold this activity; a new one subscribes again.
        if (offerLocationSubscription != null)
        {
            offerLocationSubscription.dispose();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        apiClient.disconnect();
    }

    private void startMainFlow()
    {
        // Returns early while a sign-in is still running, so the retry Runnable and onCreate do
        // not start two overlapping sign-ins.
        synchronized (this)
        {
            if (authSubscription != null && !authSubscription.isDisposed())
            {
                return;
            }
        }

        // The loading overlay stays up until onSignInSucceeded hides it, or a REPLACE or PUSH
        // message does, since both hide it too.
        showLoadingPlane(null, null);

        // loadCurrentUser emits the user pair to updateUserRecords, and its completion then runs
        // onSignInSucceeded. An error goes to handleSignInError instead.
        authSubscription = FirebaseHelper
            .loadCurrentUser()
            .subscribeOn(Schedulers.io())
            .subscribe(
                MainActivity::updateUserRecords,
                this::handleSignInError,
                this::onSignInSucceeded
            );
    }

    /**
     * Writes the same fields under both userdata/<uid> and users/<uid>: last sign-in timestamp,
     * project id, app version tag and, when one is stored, the push token. updateChildren changes
     * only these keys and leaves the rest of each record alone. The pair's first element must be a
     * UserModel.
     */
    private static void updateUserRecords(Pair pair) throws Exception
    {
        String lastAuth = CalendarUtil.getTimestamp();
        String[] paths = {"userdata", "users"};

        for (String path : paths)
        {
            DatabaseReference userRef = FirebaseHelper.getReference(path + "/%s", ((UserModel)pair.first).uid);
            ImmutableMap.Builder<String, Object> values = new ImmutableMap.Builder<String, Object>()
                .put("last_auth", lastAuth)
                .put("firebase_project_id", "YOUR_FIREBASE_PROJECT_ID")
                .put("version", App.getInstance().getVersionTag());

            // Without a stored push token the key is left out, so a token already in the record is
            // kept rather than cleared.
            if (AuthPrefs.getPushToken() != null)
            {
                values.put("push_token", AuthPrefs.getPushToken());
            }

            userRef.updateChildren(values.build());
        }
    }

    private static void onClientTokenError(Throwable throwable) throws Exception
    {
        Log.e(MainActivity.class.getSimpleName(), "Error getting client token", throwable);
    }

    /**
     * Receives the token prefetched in onCreate and caches it the same way onClientTokenLoaded
     * does.
     */
    private void onClientTokenReceived(ClientToken clientToken) throws Exception
    {
        this.clientToken = new TokenHolder(clientToken.token);
    }

    private static void onTokenFetchError(Throwable throwable) throws Exception
    {
        Log.e(MainActivity.class.getSimpleName(), throwable.getMessage());
    }

    /**
     * Returns the cached token at once when one is held. Otherwise it fetches one, caches it on
     * the main thread and emits the string. A holder whose getToken returns null also leads to a
     * fetch.
     */
    private Observable<String> fetchClientToken()
    {
        String token = null;

        if (clientToken != null)
        {
            token = clientToken.getToken();
        }

        return token == null ? backendClient.getClientToken(null)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(this::onClientTokenLoaded)
            .map(MainActivity::extractToken) : Observable.just(token);
    }

    /**
     * The name comes first and the index second; for example, index 0 of location "gate" gives
     * "offerLoc_gate_0".
     */
    private static String formatOfferLocationId(Integer index, String name) throws Exception
    {
        return String.format(CalendarUtil.getLocale(), "offerLoc_%s_%d", name, index);
    }

    private void subscribeOfferLocations()
    {
        // Skips resubscribing while a live subscription exists, so repeated calls from
        // loadInitialData do not stack listeners; the permission callback disposes it first.
        if (offerLocationSubscription != null && !offerLocationSubscription.isDisposed())
        {
            return;
        }

        Log.i(MainActivity.class.getSimpleName(), "Subscribing to offer locations");

        // Three live listeners on the same node. Merged, they deliver every add, change and
        // removal as one stream of ChildEvents.
        Flowable<DatabaseRx.ChildEvent> newChildren = DatabaseRx.childAdded(FirebaseHelper.getReference("locations"));
        Flowable<DatabaseRx.ChildEvent> changedChildren = DatabaseRx.childChanged(FirebaseHelper.getReference("locations"));
        Flowable<DatabaseRx.ChildEvent> deletedChildren = DatabaseRx.childRemoved(FirebaseHelper.getReference("locations"));

        Consumer<Geofence> addGeofences = this::addGeofences;

        // Snapshots are parsed on the io scheduler and geofences are updated on the main thread.
        // An error ends the stream after logging; the disposable then reports disposed, so the
        // next subscribeOfferLocations call subscribes afresh.
        offerLocationSubscription = Flowable
            .merge(newChildren, changedChildren, deletedChildren)
            .flatMap(MainActivity::toOfferLocationPair)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(event -> onOfferLocationsChanged(addGeofences, event), MainActivity::onOfferLocationsError);
    }

    /**
     * Parses one snapshot into a RetailOfferLocation, names it by its database key and pairs it
     * with the event type. Zipping two one-item Flowables emits exactly one Pair.
     */
    private static Publisher<Pair<Event.EventType, RetailOfferLocation>> toOfferLocationPair(DatabaseRx.ChildEvent event) throws Exception
    {
        Event.EventType eventType = event.type;

        RetailOfferLocation retailOfferLocation = RetailOfferLocation.fromJson((Map)event.snapshot.getValue());
        retailOfferLocation.name = event.snapshot.getKey();

        return Flowable.zip(Flowable.just(eventType), Flowable.just(retailOfferLocation), Pair::new);
    }

    private void onOfferLocationsChanged(Consumer<Geofence> addGeofences, Pair<Event.EventType, RetailOfferLocation> event) throws Exception
    {
        // An add or change first removes the ids for indexes 0 to 4 of that location name. It then
        // registers each listed geofence with its list index in the id.
        switch (event.first)
        {
            case CHILD_ADDED:
            case CHILD_CHANGED:
                removeGeofencesFor(event.second.name);

                for (int i = 0; i < event.second.geofences.size(); ++i)
                {
                    RetailOfferLocation.Geofence geofence = event.second.geofences.get(i);

                    // Builds an enter-only circular region that never expires, centred on the
                    // stored latitude and longitude, with the stored radius in metres.
                    Geofence triggeredGeofence = new Geofence.Builder()
                            .setRequestId(OFFER_LOCATION_ID.apply(i, event.second.name))
                            .setCircularRegion(geofence.latitude.doubleValue(), geofence.longitude.doubleValue(), geofence.radius.intValue())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                            .build();

                    // Each region goes out as its own add request.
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

    /**
     * Wraps one geofence in a single-item list for registerGeofences.
     */
    private void addGeofences(Geofence geofence) throws Exception
    {
        registerGeofences(Collections.singletonList(geofence));
    }

    /**
     * Returns null when there are no extras; otherwise it returns whatever parseFirebaseKey makes
     * of the "flight_key" string.
     */
    private FlightModel.FirebaseKey getFlightKey(Bundle extras)
    {
        FlightModel.FirebaseKey flightKey = null;

        if (extras != null)
        {
            String stringKey = extras.getString("flight_key");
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

        // A selected_tab extra takes priority over flight and offer keys, and -1 means the extra
        // is absent. Switching tabs runs onBottomNavItemSelected, which replaces the root screen.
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

                // Opening the same flight twice is skipped: when a details screen tagged
                // "flight_details" already shows an equal key, nothing is pushed.
                if (fragment == null || !fragment.getFlightKey().equals(flightKey))
                {
                    result = Pair.create(FlightDetailsFragment.newInstanceForKey(flightKey), "flight_details");
                }
            }
            else
            {
                // Checked only when no flight key was found, so a flight key takes priority over
                // an offer key.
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

    /**
     * Removes every geofence registered through the shared PendingIntent, both offer and default
     * ones.
     */
    private void removeAllGeofences()
    {
        Log.i(MainActivity.class.getSimpleName(), "Removing all geofences");
        geofencingClient.removeGeofences(getGeofencePendingIntent());
    }

    private void removeGeofencesFor(String locationName) throws Exception
    {
        Log.i(MainActivity.class.getSimpleName(), String.format(CalendarUtil.getLocale(), "Removing geofences for: %s", locationName));
        List<String> ids = new ArrayList<>();

        // Covers indexes 0 to 4, the ids that onOfferLocationsChanged gives to a location's first
        // five geofences.
        for (int i = 0; i < 5; ++i)
        {
            ids.add(OFFER_LOCATION_ID.apply(i, locationName));
        }

        geofencingClient.removeGeofences(ids);
    }

    @SuppressLint("MissingPermission")
    private void registerGeofences(List<Geofence> geofences)
    {
        // The ids are joined only for the log lines written when the add succeeds or fails.
        final StringBuilder idString = new StringBuilder("Geofence ids: ");

        for (Geofence geofence : geofences)
        {
            idString.append(geofence.getRequestId());
            idString.append(", ");
        }

        // Listeners bound to the activity are removed when it stops, so results arriving after
        // onStop are not logged.
        geofencingClient
            .addGeofences(buildGeofencingRequest(geofences), getGeofencePendingIntent())
            .addOnSuccessListener(this, v -> onGeofencesAdded(idString, v))
            .addOnFailureListener(this, ex -> onGeofencesFailed(idString, ex));
    }

    private GeofencingRequest buildGeofencingRequest(List<Geofence> geofences)
    {
        // With INITIAL_TRIGGER_ENTER, a device already inside a region when it is added reports an
        // enter at once, instead of waiting for the next crossing.
        return new GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(geofences)
                .build();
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
        bottomNav = findViewById(R.id.bottom_nav);
        // Both typefaces are read from assets once here and applied to the labels of every tab.
        Typeface light = Typeface.createFromAsset(getAssets(), "fonts/Archia-Light.otf");
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/Archia-Bold.otf");

        BottomNavigationMenuView bottomNavView = (BottomNavigationMenuView)bottomNav.getChildAt(0);

        // TODO: Fix this nesting mess.
        for (int i = 0; i < bottomNavView.getChildCount(); ++i)
        {
            // Reaches into each item's view tree: child 1 is taken as the label group, and its
            // first text view gets the light face and its second the bold face. These casts depend
            // on the item layout of the bottom navigation library.
            ViewGroup item = (BottomNavigationItemView)bottomNavView.getChildAt(i);
            ViewGroup text = (ViewGroup)item.getChildAt(1);
            ((TextView)text.getChildAt(0)).setTypeface(light, Typeface.NORMAL);
            ((TextView)text.getChildAt(1)).setTypeface(bold, Typeface.NORMAL);
        }

        // Selecting a tab builds a new root screen, while reselecting the current tab pops back to
        // that tab's root instead.
        bottomNav.setOnNavigationItemSelectedListener(this::onBottomNavItemSelected);
        bottomNav.setOnNavigationItemReselectedListener(this::onBottomNavItemReselected);
    }

    /**
     * Each tab gets a fresh fragment and a fixed tag. Other code looks those tags up, such as
     * "parking" in onActivityResult and "flight_deck" after a parking location is saved. Returning
     * true lets the bar show the item as selected.
     */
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

        // Pops until no back-stack entries remain, leaving the tab's root screen showing.
        while (manager.getBackStackEntryCount() > 0)
        {
            popBackStackIfPossible();
        }
    }

    private void showInitialFragment()
    {
        FragmentManager manager = getSupportFragmentManager();

        // Does nothing when the container already holds a fragment, for example one the fragment
        // manager restored after the activity was recreated.
        if (manager.findFragmentById(R.id.fragment_container) == null)
        {
            BaseFragment fragment;
            String tag;

            // Counts as accepted only when the stored value equals 1, the value onAccept writes; a
            // missing value reads as 0.
            boolean agreementAccepted = PreferenceManager.getDefaultSharedPreferences(this).getInt("agreement_accepted_version", 0) == 1;

            if (!agreementAccepted)
            {
                fragment = TermsAndConditionsFragment.newInstance();
                tag = "terms_text";
            }
            else if (!hasLocationPermission() && shouldRequestLocationPermission())
            {
                // Shown only while fine location is not granted and the user has not opted out of
                // being asked.
                fragment = LocationPermissionFragment.newInstance();
                tag = "location_permission";
            }
            else
            {
                Bundle extras = getIntent().getExtras();
                FlightModel.FirebaseKey flightKey = getFlightKey(extras);
                // The deck opens the flight, so the key is removed from the activity's intent
                // (getExtras() gives a copy) and handleLaunchIntent does not open it again.
                getIntent().removeExtra("flight_key");
                fragment = flightKey == null ? FlightDeckFragment.newInstance() : FlightDeckFragment.newInstanceWithFlightKey(flightKey.stringKey());
                // The bar is made visible only for the deck, which matches onResume keeping it
                // hidden on the terms and permission screens.
                bottomNav.setVisibility(View.VISIBLE);
                tag = "flight_deck";
            }

            sendStateMessage(FRAGMENT_REPLACE, Pair.create(fragment, tag));
        }
    }

    /**
     * Checks fine location only, so a coarse-only grant counts as not granted.
     */
    public boolean hasLocationPermission()
    {
        return ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
    }

    private boolean shouldRequestLocationPermission()
    {
        // Before Android 6.0 permissions are granted at install time, so the permission screen is
        // never needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return false;
        }
        else
        {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // A stored opt-out suppresses the permission screen; a missing value reads as false.
            boolean doNotAsk = prefs.getBoolean("do_not_request_location_permission", false);
            return !doNotAsk;
        }
    }

    /**
     * Registers the airport area and each car-park entrance as enter geofences whose request ids
     * are the area names. Any geofences with those ids are removed first, so the new definitions
     * replace them.
     */
    private void registerDefaultGeofences()
    {
        List<GeofencedArea> areas = new ArrayList<>();
        List<Geofence> geofences = new ArrayList<>();
        List<String> ids = new ArrayList<>();

        areas.add(LocationConstants.kPerthAirportGeofence);
        areas.addAll(LocationConstants.getCarParkEntranceGeofences());

        for (GeofencedArea area : areas)
        {
            ids.add(area.name);

            Geofence geofence = new Geofence.Builder()
                .setRequestId(area.name)
                .setCircularRegion(area.latitude, area.longitude, area.radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build();

            geofences.add(geofence);
        }

        geofencingClient.removeGeofences(ids);
        registerGeofences(geofences);
    }

    private PendingIntent getGeofencePendingIntent()
    {
        if (geofencePendingIntent != null)
        {
            return geofencePendingIntent;
        }

        // One shared PendingIntent is cached so adds and removes all refer to the same receiver
        // intent. It is mutable, as the location service fills in the transition and geofences.
        geofencePendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, GeofenceTransitionsReceiver.class), PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    /**
     * Reads this build's versionCode and hands it to checkForcedUpdate with the stored forced
     * version, which is read once. A failed lookup of the own package only logs.
     */
    private void checkAppVersion()
    {
        PackageManager packageManager = getPackageManager();

        try
        {
            int versionCode = packageManager.getPackageInfo(getPackageName(), 0).versionCode;

            DatabaseReference forcedVersionRef = FirebaseHelper.getReference("config/forced_version_android");

            DatabaseRx.singleValue(forcedVersionRef).subscribe(snapshot -> checkForcedUpdate(versionCode, snapshot));
        }
        catch (PackageManager.NameNotFoundException ex)
        {
            Log.e(MainActivity.class.getSimpleName(), ex.getMessage());
        }
    }

    /**
     * Shared entry point after a fresh or stored sign-in. It shows the initial screen, then
     * handles launch extras, loads terminals, refreshes geofences and seeds routes.
     */
    private void loadInitialData()
    {
        showInitialFragment();
        // Posted after the initial screen so intent extras are handled once views and the initial
        // screen are queued, after sign-in when one runs first.
        handler.post(this::handleLaunchIntent);

        DatabaseReference terminalsRef = FirebaseHelper.getReference("data/terminals");

        // One time load of terminal data.
        DatabaseRx.singleValue(terminalsRef)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(MainActivity::loadTerminals, MainActivity::onTerminalLoadError);

        // Clears all geofences before the offer subscription and the default set register theirs.
        removeAllGeofences();
        subscribeOfferLocations();
        registerDefaultGeofences();

        // Server routes seed the ranking; on error, loadRoutesFallback uses the bundled file
        // instead.
        backendClient.getRoutes()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AirportModel::initRanking, this::loadRoutesFallback);
    }

    private void onSignInFailed(Throwable throwable, Boolean success) throws Exception
    {
        Log.e(MainActivity.class.getSimpleName(), "Firebase auth error:", throwable);

        // Marks the failure for onBackPressed and onResume; retrySignIn runs startMainFlow again
        // after ten seconds.
        networkError = true;

        View messageView = findViewById(R.id.network_message);

        if (messageView != null)
        {
            messageView.setVisibility(View.VISIBLE);
        }

        handler.postDelayed(retrySignIn, 10000L);
    }

    /**
     * The dialog ignores back presses and outside taps, so its store button is the only way to
     * leave it.
     */
    private void showUpgradeDialog()
    {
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
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.setCancelable(false);
        upgradeDialog.show();
    }

    private void onPlayStoreClicked(DialogInterface dialog, int which)
    {
        // Clears the guard so that, if the app is still outdated when the user comes back, the
        // check on the next resume can show the dialog again.
        upgradeDialogShown = false;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=au.com.perthairport.perthairport"));
        // Limits the view intent to the store app's package.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

    /**
     * Entry point of the payment flow, with the amount in cents. If no client token can be
     * obtained, it only logs and Drop-in never appears.
     */
    public void startPayment(final int amount)
    {
        fetchClientToken().subscribe(token -> startGooglePay(amount, token), MainActivity::onClientTokenError);
    }

    /**
     * Pass-through to BackendClient; the returned Observable gets no schedulers here.
     */
    public Observable<TransactionResponse> createTransaction(int amount, String nonce, String paymentInstrumentType, String cardType, String debit)
    {
        return backendClient.createTransaction(amount, nonce, paymentInstrumentType, cardType, debit);
    }

    /**
     * Pass-through to BackendClient for voiding by Braintree id; no schedulers are set here
     * either.
     */
    public Observable<VoidTransactionResponse> voidTransaction(String braintreeId)
    {
        return backendClient.voidTransaction(braintreeId);
    }

    /**
     * Accepting stores 1 under agreement_accepted_version, the value showInitialFragment checks.
     * It then moves on to the permission screen or the deck by the same rule showInitialFragment
     * uses.
     */
    @Override
    public TermsAndConditionsFragment.Listener termsScreen()
    {
        return new TermsAndConditionsFragment.Listener()
        {
            @Override
            public void onAccept()
            {
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("agreement_accepted_version", 1).apply();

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
                // Declining pushes the full terms text instead of moving on; this passes false to
                // newInstance, whereas onTermsSelected passes true.
                sendStateMessage(FRAGMENT_PUSH, Pair.create(TermsAndConditionsTextFragment.newInstance(false), "terms_text"));
            }
        };
    }

    @Override
    public LocationPermissionFragment.LocationPermissionListener locationPermissionScreen()
    {
        // Whatever the answer, the user lands on the deck with the bar visible. On a grant, all
        // geofences are cleared and both the offer and default sets are registered again.
        return new LocationPermissionFragment.LocationPermissionListener()
        {
            @Override
            public void onPermissionResult(boolean isGranted)
            {
                if (isGranted)
                {
                    removeAllGeofences();
                    offerLocationSubscription.dispose();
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
        // Every deck callback is guarded by canNavigate, so two taps within one second start only
        // one navigation.
        return new FlightDeckFragment.FlightDeckListener()
        {
            @Override
            public void onNoFlightsAction()
            {
                if (canNavigate())
                {
                    // Clears the app's active flag before switching to the flights tab;
                    // onReturnFlightSelected sets it back to true.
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
                    // The tab switch runs onBottomNavItemSelected, which sends a replace with a
                    // plain ParkingFragment. The replace sent next carries the prompt, so it is
                    // the one left showing.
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
                    // Selecting the More tab replaces the root with MoreFragment, then the traffic
                    // screen is pushed over it, so back leads to More.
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

            // Unlike the other screen callbacks here, search opens without the canNavigate check.
            @Override
            public void onSearchSelected()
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
                    // Same pattern as onDisplayTraffic: the More tab becomes the root and the
                    // traffic screen for this terminal and time is pushed over it.
                    bottomNav.setSelectedItemId(R.id.action_more);
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(TrafficFragment.createInstanceWithFlight(time, terminal), "traffic"));
                }
            }

            @Override
            public void onPerthArrival()
            {
                // Clears the active flag and returns to the home tab, which replaces the root with
                // a fresh deck.
                App.getInstance().setActive(false);
                bottomNav.setSelectedItemId(R.id.action_home);
            }

            @Override
            public void onReturnFlightSelected()
            {
                // Sets the active flag, then pops back-stack entries until the one named
                // "flight_status" is on top. When no entry has that name, every entry is popped.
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
            public void onTrafficConditionsSelected()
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
                // Opens the website URL string resource in whichever app handles the view intent.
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
            public void onParkingLocationSaved(Location location)
            {
                // Passes the saved location to the deck only while the deck fragment is still held
                // under its tag; otherwise the location is not passed anywhere.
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
            public void onBookingCompleted(String bookingRef)
            {
                if (canNavigate())
                {
                    // Pops the top back-stack entry first, so the booking details are pushed in
                    // its place.
                    sendStateMessage(FRAGMENT_POP_ONE, null);
                    sendStateMessage(FRAGMENT_PUSH, Pair.create(ParkingDetailsFragment.newInstance(bookingRef), "parking_details"));
                }
            }
        };
    }

    /**
     * Allows a navigation only when more than 1000 ms have passed since the last allowed one. For
     * example, with the last at 4,500 and now 5,200, the gap of 700 fails and lastClickTime stays
     * 4,500. At 5,600 the gap is 1,100, so it passes and lastClickTime becomes 5,600.
     */
    private boolean canNavigate()
    {
        long now = System.currentTimeMillis();

        if (now - lastClickTime > 1000)
        {
            lastClickTime = now;
            return true;
        }

        return false;
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A resolvable problem shows the
     * library's error dialog; otherwise the activity finishes. Both failure cases return false.
     */
    private boolean checkPlayServices()
    {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (apiAvailability.isUserResolvableError(resultCode))
            {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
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
        // Notification permission is requested at runtime only from Android 13 on; earlier
        // versions and users who already granted it skip all of this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED)
        {
            // When the system says a rationale is due, a dialog explains first and its OK button
            // makes the request; otherwise the request goes out directly.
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

    /**
     * Returns the client built in onCreate, which is connected only between onStart and onStop.
     */
    public GoogleApiClient getGoogleApiClient()
    {
        return apiClient;
    }

    /**
     * Turns the four fragment message codes into transactions on the activity held in target. The
     * cast assumes target is a MainActivity, and a message that arrives with no activity is
     * dropped.
     */
    protected static class MessageHandler extends Navigator
    {
        @Override
        protected final void processMessage(Message message)
        {
            MainActivity activity = (MainActivity)target;

            if (activity == null)
            {
                return;
            }

            FragmentManager manager = activity.getSupportFragmentManager();

            switch (message.what)
            {
                // Pops every entry present when the message arrives, so the new root does not sit
                // under old pushed screens. It then hides the loading overlay and replaces the
                // container content under the given tag.
                case FRAGMENT_REPLACE:
                    {
                        Pair<BaseFragment, String> content = (Pair<BaseFragment, String>)message.obj;
                        int backStackCount = manager.getBackStackEntryCount();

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
                        // The tag doubles as the back-stack entry name that FRAGMENT_POP_TO_TAG
                        // matches. Once a screen is pushed, the action bar shows an up arrow.
                        activity.beginSlideTransaction().replace(R.id.fragment_container, content.first, content.second).addToBackStack(content.second).commit();
                        activity.hideLoadingPlane(null);

                        ActionBar actionBar = activity.getSupportActionBar();

                        if (actionBar != null)
                        {
                            actionBar.setDisplayHomeAsUpEnabled(true);
                        }
                    }

                    break;
                // Walks down from the top entry, popping each one until the entry named tag is on
                // top. For example, with entries flight_search, flight_details and traffic on top
                // and tag flight_search, traffic and flight_details are popped and the loop stops
                // at index 0. A tag not present pops every entry.
                case FRAGMENT_POP_TO_TAG:
                    {
                        String tag = (String)message.obj;
                        int backStackCount = manager.getBackStackEntryCount();
                        int lastIndex = backStackCount - 1;

                        while (lastIndex >= 0 && !manager.getBackStackEntryAt(lastIndex).getName().equals(tag))
                        {
                            activity.popBackStackIfPossible();
                            --lastIndex;
                        }
                    }

                    break;
                case FRAGMENT_POP_ONE:
                    {
                        // Pops the top entry; onBookingCompleted sends this just before pushing
                        // the booking details.
                        activity.popBackStackIfPossible();
                    }

                    break;
            }
        }
    }
}

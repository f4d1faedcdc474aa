/*
 * Shows one flight's details, starting from either a full flight model or only its database key.
 * On resume, a model that has a flight id goes straight to a live "fids/<key>" database stream.
 * Otherwise the status client is queried for the key's code and date, and the first matching Perth
 * arrival or departure is kept before that same stream opens. Each snapshot merges into or
 * replaces the `flight` field and rebinds the views, and a handler task redraws progress every
 * minute while the fragment is resumed. A one-shot read of the user's saved entry decides whether
 * the watch button appears; tapping it saves two database entries and then either tells the
 * listener about a Perth arrival or swaps in the return-flight button.
 */
package au.com.bravarel.perthairport.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import au.com.bravarel.perthairport.client.FlightStatsClient;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.perthairport.perthairport.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import app.airport.AirlineEnricher;
import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import app.airport.FlightProgressHelper;
import app.airport.FlightStatusColors;
import app.airport.ThemeStyle;

import app.util.DateFormatUtil;

import preferences.AuthPrefs;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * ButterKnife.bind in onCreateView fills every BindView field below; before that call they are
 * null, so nothing may touch them earlier.
 */
@SuppressLint("NonConstantResourceId")
public class FlightDetailsFragment extends BaseFragment {
    /**
     * Implemented by whatever the host's ScreenProvider returns from flightDetailsScreen(). It is
     * cleared in onDetach, so callbacks only reach it while the fragment is attached.
     */
    public interface Listener {
        /**
         * Given the flight's most current Perth time and its probable terminal, taken from the
         * `flight` field when the terminal area is tapped.
         */
        void onTerminalSelected(Calendar departureTime, String terminalName);

        /**
         * Called after a watch save succeeds and the current flight is a Perth arrival; in that
         * case the return-flight animation does not run.
         */
        void onPerthArrival();

        /**
         * Called on a tap of the return-flight button, which only becomes visible after a
         * successful watch of a flight that is not a Perth arrival.
         */
        void onReturnFlightSelected();
    }

    /**
     * Shown, with mContent hidden, when a FIDS snapshot produces no flight.
     */
    @BindView(R.id.error)
    View mError;

    @BindView(R.id.content)
    View mContent;

    @BindView(R.id.airline_name)
    TextView mAirlineName;

    @BindView(R.id.flight_code)
    TextView mFlightCode;

    @BindView(R.id.departure_airport)
    TextView mDepartureAirport;

    @BindView(R.id.departure_city)
    TextView mDepartureCity;

    @BindView(R.id.arrival_airport)
    TextView mArrivalAirport;

    @BindView(R.id.arrival_city)
    TextView mArrivalCity;

    @BindView(R.id.departure_city_2)
    TextView mDepartureCity2;

    @BindView(R.id.departure_status)
    TextView mDepartureStatus;

    @BindView(R.id.departure_time)
    TextView mDepartureTime;

    @BindView(R.id.departure_date)
    TextView mDepartureDate;

    /**
     * Tap target that passes the terminal and Perth time to the listener.
     */
    @BindView(R.id.terminal_wrap)
    View mTerminalWrap;

    @BindView(R.id.terminal)
    TextView mTerminal;

    /**
     * Set to GONE, not INVISIBLE, when the Perth gate is null or empty, so it takes no space.
     */
    @BindView(R.id.gate_group)
    View mGateGroup;

    @BindView(R.id.gate)
    TextView mGate;

    @BindView(R.id.arrival_city_2)
    TextView mArrivalCity2;

    @BindView(R.id.arrival_status)
    TextView mArrivalStatus;

    @BindView(R.id.arrival_time)
    TextView mArrivalTime;

    @BindView(R.id.arrival_date)
    TextView mArrivalDate;

    /**
     * Made visible only when the user's saved entry for this key is missing; made unclickable
     * while a save runs.
     */
    @BindView(R.id.watch_flight)
    View mWatchFlight;

    /**
     * Made visible at alpha 0 after a successful watch of a non-arrival, then faded in.
     */
    @BindView(R.id.return_flight)
    View mReturnFlight;

    /**
     * Used only on resume when there is no model or the model has no flight id.
     */
    private final FlightStatsClient flightStatsClient = new FlightStatsClient();
    /**
     * Holds the status-list requests; onPause calls clear rather than dispose, so the same
     * container accepts new requests on the next resume.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Runs refreshTask on the looper of the thread that built the fragment.
     */
    private final Handler handler = new Handler();
    /**
     * Redraws progress from the current flight and reposts itself one minute later, so it repeats
     * until onPause removes it. It first starts 300 ms after resume when a model exists, or
     * straight away once a status or FIDS result first supplies one.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refreshDisplay(getView(), flight);
            handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
        }
    };
    /**
     * The live FIDS stream; reassigned each time loadFidsData runs and disposed in onPause.
     */
    private Disposable statusSubscription;
    /**
     * The watch save; disposed in onDestroyView because its success handler changes views.
     */
    private Disposable watchSubscription;

    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private Listener listener;
    /**
     * Set in onCreate from either argument type; it builds the database paths and the status
     * query.
     */
    private FlightModel.FirebaseKey flightKey;
    /**
     * Stays null until a model argument, a matching status result or a FIDS snapshot supplies a
     * flight; each FIDS snapshot replaces it.
     */
    private FlightModel flight;

    /**
     * Gives the fragment an empty Bundle, so both factories can put into getArguments without a
     * null check.
     */
    private static FlightDetailsFragment createEmptyInstance() {
        FlightDetailsFragment fragment = new FlightDetailsFragment();
        fragment.setArguments(new Bundle());

        return fragment;
    }

    /**
     * Stored under the same "flight" key as a model; onCreate tells the two apart by type.
     */
    public static FlightDetailsFragment newInstanceForKey(FlightModel.FirebaseKey flightKey) {
        FlightDetailsFragment fragment = FlightDetailsFragment.createEmptyInstance();
        fragment.getArguments().putSerializable("flight", flightKey);

        return fragment;
    }

    public static FlightDetailsFragment newInstanceForModel(FlightModel flight) {
        FlightDetailsFragment fragment = FlightDetailsFragment.createEmptyInstance();
        fragment.getArguments().putSerializable("flight", flight);

        return fragment;
    }

    /**
     * Null until onCreate has run.
     */
    public FlightModel.FirebaseKey getFlightKey() {
        return flightKey;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A key leaves `flight` null; a model also derives its key through firebaseKey. Any other
        // value leaves both fields null.
        Serializable data = getArguments().getSerializable("flight");
        if (data instanceof FlightModel.FirebaseKey) {
            flightKey = (FlightModel.FirebaseKey) data;
        } else if (data instanceof FlightModel) {
            flight = (FlightModel) data;
            flightKey = flight.firebaseKey();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flight_details, container, false);
        ButterKnife.bind(this, view);
        Context context = requireContext();

        // Tints the progress display with the app's primary color before any data arrives.
        int primaryColor = ContextCompat.getColor(context, R.color.appPrimaryColor);
        FlightProgressHelper.setProgressColor(view, primaryColor);

        // Bound after ButterKnife.bind, because the view fields are null before it.
        mWatchFlight.setOnClickListener(this::onWatchClicked);
        mReturnFlight.setOnClickListener(this::onReturnFlightClicked);
        mTerminalWrap.setOnClickListener(this::onTerminalClicked);

        // With a model the views are filled at once; without one they stay empty until the first
        // FIDS snapshot calls bindFlightDetails.
        if (flight != null) {
            bindFlightDetails();
        } else {
            runWithDefaultNavigation(null);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A save still running ends without touching the destroyed views.
        if (watchSubscription != null) {
            watchSubscription.dispose();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Delegates to the progress helper with whichever view and flight the caller passes;
     * refreshTask passes getView and the current field.
     */
    public void refreshDisplay(View view, FlightModel flight) {
        FlightProgressHelper.updateProgress(view, flight);
    }

    @Override
    @SuppressLint("CheckResult")
    public void onResume() {
        super.onResume();

        // Only a known flight gets the timed refresh here; for a key alone, refreshTask is posted
        // later when a flight is first found.
        if (flight != null) {
            handler.postDelayed(refreshTask, 300);
        }

        // A flight id means the FIDS stream is enough. Otherwise a key string ending in "A" is
        // treated as an arrival, and its split code plus year, month and date drive the status
        // query; when the code cannot be split, no request is made.
        if (flight != null && flight.flightId != null) {
            loadFidsData();
        } else {
            String[] flightCodeParts = FlightModel.flightCodeSplit(flightKey.flightCode);
            boolean isArrival = flightKey.toString().endsWith("A");

            if (flightCodeParts != null) {
                disposables.add(
                        flightStatsClient.getFlightStatuses(flightCodeParts[0], flightCodeParts[1], isArrival, flightKey.year, flightKey.month, flightKey.date)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        (List<FlightModel> flights) -> this.handleFlightStatusList(isArrival, flights),
                                        this::onFlightStatusError
                                )
                );
            }
        }

        // One-shot read of users/<uid>/flights/<key>; an empty value reveals the watch button, and
        // an error is only logged.
        DatabaseRx.singleValue(FirebaseHelper.getReference("users/%s/flights/%s", AuthPrefs.getUserId(), flightKey))
                .subscribe(this::onWatchSnapshot, this::onUserOptionsMissing);
    }

    @Override
    public void onPause() {
        // Stops the FIDS stream, the status requests and the minute refresh; the one-shot watch
        // read and any running watch save keep going.
        super.onPause();

        if (statusSubscription != null && !statusSubscription.isDisposed()) {
            statusSubscription.dispose();
        }

        if (!disposables.isDisposed()) {
            disposables.clear();
        }

        handler.removeCallbacks(refreshTask);
    }

    @Override
    public ThemeStyle getScreenInfo() {
        Context context = requireContext();
        return new ThemeStyle(
                context,
                getString(R.string.flight_detail),
                R.color.white,
                R.color.black,
                R.color.appAccent2Color
        );
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host context must be a ScreenProvider; its flightDetailsScreen result becomes the
        // listener, and a failed cast is rethrown with a message naming the context.
        try {
            listener = ((ScreenProvider) context).flightDetailsScreen();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FlightDetailsFragment.Listener");
        }
    }

    /**
     * Each change at fids/<key> calls onFidsSnapshot; cancellation is only logged. It runs after
     * every status outcome and directly when a flight id is known.
     */
    private void loadFidsData() {
        statusSubscription =
                DatabaseRx.valueStream(FirebaseHelper.getReference("fids/%s", flightKey.toString()))
                        .subscribe(this::onFidsSnapshot, FlightDetailsFragment::logFidsCancelled);
    }

    /**
     * Requires `flight` to be non-null. Departure and arrival are each formatted in their own
     * airport's time zone, as a weekday, two-digit day, short month and four-digit year, plus a
     * 24-hour time.
     */
    private void bindFlightDetails() {
        mFlightCode.setText(flight.getFlightCode());
        mAirlineName.setText(flight.airline.name);

        TimeZone departureTimeZone = flight.departureTimeZone();
        DateFormat departureDateFormat = DateFormatUtil.createSimpleDateFormatter("EEE, dd MMM yyyy", departureTimeZone);
        DateFormat departureTimeFormat = DateFormatUtil.createSimpleDateFormatter("HH:mm", departureTimeZone);
        Calendar departureTime = flight.mostCurrentDepartureTime();

        mDepartureAirport.setText(flight.departureAirport.iataCode);
        mDepartureCity.setText(flight.departureAirport.city);
        mDepartureCity2.setText(flight.departureAirport.city);

        String departureStatus = flight.getStatusString(false);
        // An empty status hides the badge with INVISIBLE, so the layout keeps its space.
        if (departureStatus.isEmpty()) {
            mDepartureStatus.setVisibility(View.INVISIBLE);
        } else {
            mDepartureStatus.setVisibility(View.VISIBLE);
            mDepartureStatus.setText(departureStatus);
            mDepartureStatus.setBackgroundColor(FlightStatusColors.getStatusBackgroundColor(getResources(), flight, false));
            mDepartureStatus.setTextColor(FlightStatusColors.getStatusTextColor(getResources(), flight, false));
        }

        // With no current time, the earlier text stays in place rather than being cleared.
        if (departureTime != null) {
            mDepartureTime.setText(departureTimeFormat.format(departureTime.getTime()));
            mDepartureDate.setText(departureDateFormat.format(departureTime.getTime()));
        }

        TimeZone arrivalTimeZone = flight.arrivalTimeZone();
        DateFormat arrivalDateFormat = DateFormatUtil.createSimpleDateFormatter("EEE, dd MMM yyyy", arrivalTimeZone);
        DateFormat arrivalTimeFormat = DateFormatUtil.createSimpleDateFormatter("HH:mm", arrivalTimeZone);
        Calendar arrivalTime = flight.mostCurrentArrivalTime();

        mArrivalAirport.setText(flight.arrivalAirport.iataCode);
        mArrivalCity.setText(flight.arrivalAirport.city);
        mArrivalCity2.setText(flight.arrivalAirport.city);

        String arrivalStatus = flight.getStatusString(true);
        if (arrivalStatus.isEmpty()) {
            mArrivalStatus.setVisibility(View.INVISIBLE);
        } else {
            mArrivalStatus.setVisibility(View.VISIBLE);
            mArrivalStatus.setText(arrivalStatus);
            mArrivalStatus.setBackgroundColor(FlightStatusColors.getStatusBackgroundColor(getResources(), flight, true));
            mArrivalStatus.setTextColor(FlightStatusColors.getStatusTextColor(getResources(), flight, true));
        }

        if (arrivalTime != null) {
            mArrivalTime.setText(arrivalTimeFormat.format(arrivalTime.getTime()));
            mArrivalDate.setText(arrivalDateFormat.format(arrivalTime.getTime()));
        }

        mTerminal.setText(flight.probableTerminal());

        String gate = flight.perthGate();
        if (gate != null && !gate.isEmpty()) {
            mGateGroup.setVisibility(View.VISIBLE);
            mGate.setText(gate);
        } else {
            mGateGroup.setVisibility(View.GONE);
        }
    }

    /**
     * An existing flight is merged with the new data, while a first snapshot builds one from
     * scratch and starts the refresh loop; a loop is already scheduled or running whenever a
     * flight already exists.
     */
    private void onFidsSnapshot(DataSnapshot dataSnapshot) throws Exception {
        Map<String, Object> data = (Map<String, Object>) dataSnapshot.getValue();

        FlightModel currentFlight = flight;
        if (currentFlight != null) {
            flight = FlightModel.mergeFIDSJson(currentFlight, data);
            AirlineEnricher.resolveAirlineName(flight);
        } else {
            flight = FlightModel.fromFIDSJson(data);
            AirlineEnricher.resolveAirlineName(flight);
            if (flight != null) {
                handler.post(refreshTask);
            }
        }

        // A null result, for example from an empty FIDS node, hides the content and shows the
        // error view.
        if (flight != null) {
            bindFlightDetails();
        } else {
            mError.setVisibility(View.VISIBLE);
            mContent.setVisibility(View.GONE);
        }

        popScreen();
    }

    private static void logFidsCancelled(Throwable error) throws Exception {
        Log.e("FlightDetailsFragment", "Cancelled getting FIDS data: " + error);
    }

    private void onReturnFlightClicked(View view) {
        listener.onReturnFlightSelected();
    }

    private void onTerminalClicked(View view) {
        // Both values come from `flight`, so this needs a loaded flight.
        listener.onTerminalSelected(flight.mostCurrentPerthTime(), flight.probableTerminal());
    }

    private void onWatchClicked(View view) {
        // Blocks repeated taps while the save is in progress; a failed save turns it back on.
        mWatchFlight.setClickable(false);
        // The save runs on an io thread, and its result comes back on the main thread, where the
        // handlers touch views.
        watchSubscription = createWatchSingle()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleWatchedFlight, this::onWatchError);
    }

    private Observable<FlightModel> createWatchSingle() {
        // saveFlightWatch runs once for each subscription.
        return Observable.create(this::saveFlightWatch);
    }

    /**
     * Caches the flight locally, then writes notify=true under watches/<key>/watchers/<uid>. The
     * result of that first write is not awaited; only the update of users/<uid>/flights/<key>
     * reports to the emitter.
     */
    private void saveFlightWatch(ObservableEmitter<FlightModel> emitter) throws Exception {
        String uid = AuthPrefs.getUserId();
        String key = flightKey.toString();
        Log.d("FlightDetailsFragment", String.format("Adding flight key %s for uid %s", key, uid));

        // Keep a local copy of the watched flight.
        FlightModel currentFlight = flight;
        if (currentFlight != null) {
            getApp().getFlightCache().cacheFlight(currentFlight);
        }

        FirebaseHelper.setValue(FirebaseHelper.getReference("watches/%s/watchers/%s", key, uid), "notify", Boolean.TRUE);

        DatabaseReference flightRef = FirebaseHelper.getReference("users/%s/flights/%s", uid, key);
        FirebaseHelper.updateValue(flightRef, "notify", Boolean.TRUE,
                (databaseError, ref) -> onWatchSaved(emitter, databaseError, ref));
    }

    /**
     * Keeps the first flight whose direction matches, meaning a Perth arrival for an arrival key
     * or a Perth departure otherwise, because && binds tighter than ||. The loop variable hides
     * the field, hence this.flight. The FIDS stream opens whether or not a match is found.
     */
    private void handleFlightStatusList(boolean isArrival, List<FlightModel> flightList) throws Exception {
        for (FlightModel flight : flightList) {
            if (isArrival && flight.isPerthArrival() || !isArrival && flight.isPerthDeparture()) {
                this.flight = flight;
                handler.post(refreshTask);
                break;
            }
        }

        loadFidsData();
    }

    /**
     * A failed status query falls back to the FIDS stream alone.
     */
    private void onFlightStatusError(Throwable error) throws Exception {
        Log.e("FlightDetailsFragment", "Error getting flight status from FlightStats.", error);
        loadFidsData();
    }

    private void onWatchSnapshot(DataSnapshot dataSnapshot) throws Exception {
        // A saved entry leaves the button in whatever state the layout gives it.
        if (dataSnapshot.getValue() == null) {
            mWatchFlight.setVisibility(View.VISIBLE);
        }
    }

    private void onWatchError(Throwable error) throws Exception {
        Log.e("FlightDetailsFragment", "Error watching flight.", error);
        // Lets the user tap again after a failure.
        mWatchFlight.setClickable(true);
    }

    /**
     * Decides by the `flight` field, not the emitted argument. AnimatorSet.setDuration gives each
     * child 500 ms and the return fade starts after the watch fade, so the swap takes about 1000
     * ms. The watch button becomes GONE when its fade ends.
     */
    private void handleWatchedFlight(FlightModel flight) throws Exception {
        if (this.flight.isPerthArrival()) {
            listener.onPerthArrival();
        } else {
            // Show the return flight button, transparent until its fade, and animate the watch
            // flight button out; it goes once its fade ends.
            mReturnFlight.setAlpha(0f);
            mReturnFlight.setVisibility(View.VISIBLE);

            AnimatorSet showSet = new AnimatorSet();
            ValueAnimator returnAlphaAnimator = ValueAnimator.ofFloat(0f, 1f);
            returnAlphaAnimator.setInterpolator(new AccelerateInterpolator());
            returnAlphaAnimator.addUpdateListener(this::updateReturnFlightAlpha);

            ValueAnimator watchAlphaAnimator = ValueAnimator.ofFloat(1f, 0f);
            watchAlphaAnimator.setInterpolator(new DecelerateInterpolator());
            watchAlphaAnimator.addUpdateListener(this::updateWatchFlightAlpha);
            watchAlphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mWatchFlight.setVisibility(View.GONE);
                }
            });

            showSet.play(returnAlphaAnimator).after(watchAlphaAnimator);
            showSet.setDuration(500).start();
        }
    }

    private void updateReturnFlightAlpha(ValueAnimator animator) {
        // The cast holds because ValueAnimator.ofFloat produces Float values.
        mReturnFlight.setAlpha((Float) animator.getAnimatedValue());
    }

    private void updateWatchFlightAlpha(ValueAnimator animator) {
        mWatchFlight.setAlpha((Float) animator.getAnimatedValue());
    }

    private void onUserOptionsMissing(Throwable error) throws Exception {
        // Errors from the one-shot read only log; the watch button keeps its layout state.
        Log.i("FlightDetailsFragment", "No user options available for flight " + flightKey);
    }

    /**
     * A database error fails the stream, so onWatchError re-enables the button. On success the
     * `flight` field, as it stands at that moment, is emitted before completion.
     */
    private void onWatchSaved(ObservableEmitter<FlightModel> emitter, DatabaseError databaseError, DatabaseReference ref) {
        if (databaseError != null) {
            emitter.onError(new Exception("Error saving new flight key data."));
        } else {
            emitter.onNext(flight);
            emitter.onComplete();
        }
    }
}

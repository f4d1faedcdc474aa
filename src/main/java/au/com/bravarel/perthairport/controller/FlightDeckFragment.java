/*
 * Shows the user's followed flights as a scrolling list of cards, built from flight data, parking
 * bookings, the saved parking location and retail offers. loadFlights reads the user's flight keys
 * from Firebase, takes each flight from the flight cache or from flightStatsClient, stores it in
 * flights and attaches a FIDS listener per key that keeps that flight current. A repeating
 * refreshTask on the main Handler updates the device location and time-to-go cards, then
 * refreshCards asks Cards.getCards for the wanted card definitions and applies CardSetModel's
 * edits to cards and the adapter. Some cards start network loads when created and later update
 * themselves in place through updateCard. onStop detaches the FIDS listeners, stops the refresh
 * and clears disposables, and onStart rebuilds the card list and attaches those listeners again.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.App;
import au.com.bravarel.perthairport.MainActivity;
import au.com.bravarel.perthairport.client.AerisWeatherClient;
import au.com.bravarel.perthairport.client.BackendClient;
import au.com.bravarel.perthairport.client.ChauntryClient;
import au.com.bravarel.perthairport.client.FlightStatsClient;
import au.com.bravarel.perthairport.client.StaticDataClient;
import au.com.bravarel.perthairport.universal.AirlineModel;
import au.com.bravarel.perthairport.universal.AirportFormatters;
import au.com.bravarel.perthairport.universal.Directions;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.Incident;
import au.com.bravarel.perthairport.universal.ParkingBookingModel;
import au.com.bravarel.perthairport.universal.cards.BlankSeparatorCardInfo;
import au.com.bravarel.perthairport.universal.cards.CardDef;
import au.com.bravarel.perthairport.universal.cards.CardInfoBase;
import au.com.bravarel.perthairport.universal.cards.CardSetEdit;
import au.com.bravarel.perthairport.universal.cards.CardSetModel;
import au.com.bravarel.perthairport.universal.cards.Cards;
import au.com.bravarel.perthairport.universal.cards.DateSeparatorCardInfo;
import au.com.bravarel.perthairport.universal.cards.ErrorCardInfo;
import au.com.bravarel.perthairport.universal.cards.FlightCardInfo;
import au.com.bravarel.perthairport.universal.cards.NoFlightsCardInfo;
import au.com.bravarel.perthairport.universal.cards.ParkingBookingCardInfo;
import au.com.bravarel.perthairport.universal.cards.ParkingLocationCardInfo;
import au.com.bravarel.perthairport.universal.cards.ParkingPromptCardInfo;
import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;
import au.com.bravarel.perthairport.universal.cards.TimeToGoCardInfo;
import au.com.bravarel.perthairport.universal.cards.TrafficCardInfo;
import au.com.bravarel.perthairport.universal.cards.WeatherCardInfo;
import au.com.bravarel.perthairport.universal.chauntry.BookingField;
import au.com.bravarel.perthairport.universal.chauntry.RequestParkingAvailability;
import au.com.bravarel.perthairport.universal.chauntry.XmlResponse;
import au.com.bravarel.perthairport.view.cards.CardAdapter;
import au.com.bravarel.perthairport.view.cards.ErrorCardHolder;
import au.com.bravarel.perthairport.view.cards.FlightCardHolder;
import au.com.bravarel.perthairport.view.cards.NoFlightsCardHolder;
import au.com.bravarel.perthairport.view.cards.ParkingBookingCardHolder;
import au.com.bravarel.perthairport.view.cards.ParkingLocationCardHolder;
import au.com.bravarel.perthairport.view.cards.ParkingPromptCardHolder;
import au.com.bravarel.perthairport.view.cards.RetailOfferCardHolder;
import au.com.bravarel.perthairport.view.cards.TrafficCardHolder;
import au.com.perthairport.perthairport.R;

import app.airport.AirlineEnricher;
import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import app.airport.ParkingBookingRepository;
import app.airport.ThemeStyle;

import app.util.CalendarUtil;
import app.util.GeneralUtil;

import common.CachePolicy;
import common.LocationConverter;

import preferences.AuthPrefs;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.core.view.Event;
import com.google.maps.android.PolyUtil;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.reactivestreams.Publisher;
import org.w3c.dom.NodeList;

/**
 * The host context must provide the FlightDeckListener through ScreenProvider in onAttach, and it
 * must be set before onCreateView, because the bound method references passed to the adapter there
 * capture the listener object at that moment.
 */
@SuppressLint("NonConstantResourceId")
public class FlightDeckFragment extends BaseFragment {
  /**
   * Set in onCreate from the App; applyFlightCodeAndCache uses it to replace a flight's airline by
   * the airline code in the stored flight key.
   */
  private StaticDataClient airlineLookup;
  /**
   * Holds the flight load, weather, directions, parking availability and retail offer
   * subscriptions; onStop clears it so their results stop arriving while the fragment is stopped.
   */
  private CompositeDisposable disposables = new CompositeDisposable();

  private final BackendClient backendClient = new BackendClient();
  private final FlightStatsClient flightStatsClient = new FlightStatsClient();
  private final AerisWeatherClient aerisWeatherClient = new AerisWeatherClient();
  private final ChauntryClient chauntryClient = new ChauntryClient();

  /**
   * Filled by applyFlightCodeAndCache and by FIDS updates, and emptied at the start of each
   * loadFlights. Card creators look flights up here by the card's key, so a flight-based card
   * definition needs its key present in this map.
   */
  private final Map<FlightModel.FirebaseKey, FlightModel> flights = new HashMap<>();

  /**
   * Keyed by offer uid and kept in step by onRetailOfferChanged; createRetailOfferCard hands out
   * the entry for a card definition's extraInfo.
   */
  private final Map<String, RetailOfferCardInfo> retailOffers = new HashMap<>();

  /**
   * Keyed by booking reference and replaced as a whole on each fetch; createParkingBookingCard
   * reads a booking from it by the card definition's extraInfo.
   */
  private final Map<String, ParkingBookingModel> parkingBookings = new HashMap<>();

  /**
   * Updated on each refresh tick; it is null without location permission or a last known location,
   * and then createTrafficCard returns an empty card.
   */
  private Location deviceLocation;
  private Location parkingLocation;

  /**
   * Loading while loadFlights runs, then Complete or Error. refreshCards asks for the error card
   * only in Error and records highlighted flights only in Complete.
   */
  private LoadState loadState;

  /**
   * Remembers the last set of card definitions, so update returns edits relative to it; it must be
   * cleared together with cards (as in onStart) or its indices stop matching the list.
   */
  private final CardSetModel cardSetModel = new CardSetModel();

  /**
   * The same list instance is handed to the CardAdapter in onCreateView, so every change here must
   * be followed by the matching notify call.
   */
  private final List<CardInfoBase> cards = new ArrayList<>();

  private FlightDeckListener listener;

  @BindView(R.id.card_list) RecyclerView mCardList;
  @BindView(R.id.background) ImageView mBackground;

  // All the FIDS listeners for the current user's flights.
  private final List<Pair<DatabaseReference, ValueEventListener>> fidsListeners = new ArrayList<>();

  /**
   * A raw Pair lets the cached and freshly fetched results share one element type for
   * onFlightLoaded.
   */
  private static Pair pairKeyWithList(FlightModel.FirebaseKey flightKey, List value) throws Exception {
    return Pair.create(flightKey, value);
  }

  /**
   * The map is rebuilt from the fetched list; if two bookings share a reference, the later one in
   * the list wins. Cards pick up the change on the next refresh tick.
   */
  private void onParkingBookings(List<ParkingBookingModel> parkingBookingList) throws Exception {
    parkingBookings.clear();
    for (ParkingBookingModel booking : parkingBookingList) {
      parkingBookings.put(booking.bookingReference, booking);
    }
  }

  private static void onParkingBookingsError(Throwable throwable) throws Exception {
    android.util.Log.e("FlightDeckFragment", "Error retrieving parking bookings.", throwable);
  }

  public FlightDeckFragment() {
  }

  /**
   * A custom action view does not route its click through onOptionsItemSelected by itself, so the
   * click is passed on there first and then the listener is told.
   */
  private void onAddFlightClicked(MenuItem item, View view) {
    onOptionsItemSelected(item);
    if (listener != null) {
      listener.onNoFlightsAction();
    }
  }

  private void reloadFlightsWithContext() { loadFlights(getContext()); }

  /**
   * Only flights are reloaded here, not parking bookings.
   */
  private void onRetryRequested() {
    runWithDefaultNavigation(() -> reloadFlightsWithContext());
  }

  /**
   * Called on every start, so both flights and parking bookings are fetched again each time the
   * fragment becomes visible.
   */
  private void reloadAll() {
    loadFlights(getContext());
    loadParkingBookings();
  }

  /**
   * Firebase's getValue gives null when nothing is stored, so a user without a saved location ends
   * with parkingLocation cleared.
   */
  private void onParkingLocationLoaded(DataSnapshot snapshot) throws Exception {
    setParkingLocation(snapshot.getValue(Location.class));
  }

  private static void onParkingLocationError(Throwable throwable) throws Exception {
    android.util.Log.e("FlightDeckFragment", "Cancelled getting user's parking location: "+ throwable);
  }

  /**
   * zip pairs the single event type with the parsed offer, so each child event yields at most one
   * pair, and none if parsing emits no offer.
   */
  private static Publisher<Pair<Event.EventType, RetailOfferCardInfo>> retailOfferStream(
      DatabaseRx.ChildEvent childEvent) throws Exception {
    Flowable<RetailOfferCardInfo> retailOfferChange = FirebaseHelper.parseOfferCard(childEvent.snapshot).toFlowable(BackpressureStrategy.BUFFER);
    return Flowable.zip(Flowable.just(childEvent.type), retailOfferChange, Pair::new);
  }

  /**
   * Added and changed offers both replace the entry under their uid, and removed ones drop it; the
   * list itself is rebuilt on the next refresh tick, not here.
   */
  private void onRetailOfferChanged(Pair<Event.EventType, RetailOfferCardInfo> retailOfferChange) throws Exception {
    switch (retailOfferChange.first) {
      case CHILD_ADDED:
      case CHILD_CHANGED:
        retailOffers.put(retailOfferChange.second.uid, retailOfferChange.second);
        break;
      case CHILD_REMOVED:
        retailOffers.remove(retailOfferChange.second.uid);
        break;
    }
  }

  private static void onRetailOffersError(
      Throwable throwable) throws Exception {
    android.util.Log.e("FlightDeckFragment", "Error fetching retail offers: "+
        throwable.toString());
  }

  /***
   * Clears all current FIDS listeners before loading flights.
   */
  private void loadFlights(final Context context) {
    loadState = LoadState.Loading;

    // Refresh ticks stop while flights is rebuilt; onFlightsComplete or onFlightError schedules
    // them again.
    cancelRefresh();

    flights.clear();
    // Old FIDS listeners are detached before the list is emptied, otherwise they would keep
    // writing flights into the map after it was cleared.
    for (Pair<DatabaseReference, ValueEventListener> value : fidsListeners) {
      ValueEventListener fidsListener = value.second;
      value.first.removeEventListener(fidsListener);
    }
    fidsListeners.clear();

    final String userId = AuthPrefs.getUserId();
    // With no signed-in user nothing is read, flights stays empty and the load counts as finished.
    if (userId == null) {
      loadState = LoadState.Complete;
      return;
    }

    // One read of users/<uid>/flights gives the followed flight keys; keys that have expired are
    // dropped before any flight lookup.
    final DatabaseReference flightsRef = FirebaseHelper.getReference("users/%s/flights", userId);
    final Observable<FlightModel.FirebaseKey> firebaseFlights = DatabaseRx.singleValue(flightsRef)
        .flatMap(snapshot -> loadFirebaseFlights(snapshot))
        .filter(key -> filterFlightsBeforeNow(key));
    // Both streams are built on firebaseFlights, but chooseFlightSource returns just one of them,
    // so the Firebase read is subscribed once per load.
    Observable<Pair> flightStats = firebaseFlights.flatMap(key -> flightStatusStream(key));
    Observable<Pair> cachedFlights = firebaseFlights.flatMap(key -> cachedFlightPair(key));
    // A purge clears the cache and fetches from FlightStats. Without a purge, cached flights are
    // used, and a key with no cached flight is fetched from FlightStats.
    disposables.add(Observable.just(CachePolicy.shouldPurge(context)).flatMap(purge -> chooseFlightSource(flightStats, cachedFlights, purge)).observeOn(AndroidSchedulers.mainThread()).subscribe(flightPair -> onFlightLoaded(flightPair), error -> onFlightError(error), () -> onFlightsComplete()));
  }

  private void loadParkingBookings() {
    // Fetched on the io scheduler and handled on the main thread, where the parking bookings map
    // is replaced.
    ParkingBookingRepository.fetchBookings().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bookings -> onParkingBookings(bookings), error -> onParkingBookingsError(error));
  }

  public static FlightDeckFragment newInstance() {
    return new FlightDeckFragment();
  }

  /**
   * The key is read once in onFlightsComplete and then removed from the arguments, so the flight
   * is opened after the first completed load only.
   */
  public static FlightDeckFragment newInstanceWithFlightKey(String flightKey) {
    FlightDeckFragment result = new FlightDeckFragment();
    if (flightKey != null) {
      Bundle args = new Bundle();
      args.putString("flightKeyArgument", flightKey);
      result.setArguments(args);
    }
    return result;
  }

  /**
   * loadState starts as Complete so it has a value before any load has run.
   */
  @Override public void onCreate(Bundle saveInstanceState) {
    super.onCreate(saveInstanceState);
    setHasOptionsMenu(true);
    airlineLookup = ((App) getActivity().getApplication()).getClient();
    loadState = LoadState.Complete;
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_flight_deck, menu);
    MenuItem item = menu.findItem(R.id.action_add_flight);
    // The action view's click goes through onAddFlightClicked instead of the normal menu selection
    // path.
    item.getActionView().setOnClickListener(view -> onAddFlightClicked(item, view));
    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Two separate Firebase deletes: the flight entry under the user, and the user's entry among
   * that flight's watchers.
   */
  private void removeFlight(FlightModel flight) {
    String userId = AuthPrefs.getUserId();

    String flightKey = flight.firebaseKey().toString();
    String message = String.format("Removing flight key %s for uid %s", flightKey, userId);
    android.util.Log.d("FlightDeckFragment", message);

    // Remove the flight from the user's flights.
    DatabaseReference flightPrefs = FirebaseHelper.getReference("users/%s/flights/%s", userId, flightKey);
    flightPrefs.removeValue();

    // Remove this user from the watchers of this flight.
    DatabaseReference flightWatchers = FirebaseHelper.getReference("watches/%s/watchers/%s", flightKey, userId);
    flightWatchers.removeValue();
  }

  @Override public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    View result = inflater.inflate(R.layout.fragment_flight_deck, container, false);
    ButterKnife.bind(this, result);

    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    mCardList.setLayoutManager(layoutManager);
    mCardList.addItemDecoration(new CardAdapter.CardDecoration());
    // Change animations are turned off because cards receive notifyItemChanged calls on every
    // refresh tick, and a change animation would replay each time.
    RecyclerView.ItemAnimator itemAnimator = mCardList.getItemAnimator();
    if (itemAnimator instanceof SimpleItemAnimator) {
      SimpleItemAnimator animator = (SimpleItemAnimator) itemAnimator;
      animator.setSupportsChangeAnimations(false);
    }

    // The background is chosen by the hour once per view creation; it does not change while the
    // view stays up.
    mBackground.setImageResource(backgroundResource());

    CardAdapter cardAdapter = new CardAdapter(cards);
    // The numbers are card types and match createCard: 9 is the no-flights card, 5 traffic, 10
    // error, 2 flight, 6 parking prompt, 7 parking booking, 8 parking location and 12 retail
    // offer.
    cardAdapter.setCardListener(9, (NoFlightsCardHolder.Listener) listener::onNoFlightsAction);
    cardAdapter.setCardListener(5, (TrafficCardHolder.Listener) listener::onDisplayTraffic);
    cardAdapter.setCardListener(10, (ErrorCardHolder.Listener) () -> onRetryRequested());
    cardAdapter.setCardListener(2, new FlightCardHolder.Listener() {
      @Override
      public void onDisplayDetails(FlightCardInfo cardInfo) {
        listener.onFlightDetails(cardInfo.flight);
      }

      @Override
      public void onStopFollowing(FlightCardInfo cardInfo) {
        // The flight leaves the map first so refreshCards below no longer builds cards for it.
        flights.remove(cardInfo.firebaseKey);
        // Its FIDS listener goes too, so the next FIDS update does not put the flight back.
        for (Pair<DatabaseReference, ValueEventListener> value : new ArrayList<>(fidsListeners)) {
          if (value.first.getKey().equals(cardInfo.firebaseKey.toString())) {
            value.first.removeEventListener(value.second);
            fidsListeners.remove(value);
          }
        }
        // After the Firebase entries go, the cards are rebuilt without the flight and its cached
        // copy is dropped.
        removeFlight(cardInfo.flight);
        refreshCards();
        getApp().getFlightCache().uncacheFlight(cardInfo.flight);
      }
    });
    cardAdapter.setCardListener(6, (ParkingPromptCardHolder.Listener) listener::onParkingPrompt);
    cardAdapter.setCardListener(7, new ParkingBookingCardHolder.Listener() {
      // The booking is hidden by setting its visible field to false rather than deleted.
      // refreshCards here still sees the old map because the fetch is asynchronous; the new
      // bookings reach the cards on a later refresh tick.
      private void confirmBookingRemoval(String bookingReference, DialogInterface dialog, int which) {
        String uid = AuthPrefs.getUserId();
        DatabaseReference booking =
            FirebaseHelper.getReference("users/%s/parking_bookings/%s", uid, bookingReference);
        FirebaseHelper.setValue(booking, "visible", false);

        // Get the updated list of parking bookings and refresh the card.
        loadParkingBookings();
        refreshCards();
      }

      @Override
      public void onRemoveBooking(String bookingReference) {
        // Removal happens only after the user confirms with Yes; No just closes the dialog.
        new AlertDialog.Builder(getActivity())
            .setTitle("Remove Booking")
            .setMessage(R.string.book_parking_remove_booking)
            .setPositiveButton("Yes", (dialog, which) -> confirmBookingRemoval(bookingReference, dialog, which))
            .setNegativeButton("No", null)
            .create().show();
      }

      @Override public void onViewBooking(String bookingReference) {
        listener.onBookingView(bookingReference);
      }
    });
    cardAdapter.setCardListener(8, new ParkingLocationCardHolder.Listener() {
      @Override public void onClearLocation() {
        // Clears the stored location in Firebase, then the local copy and every parking location
        // card.
        DatabaseReference reference = FirebaseHelper.getReference("users/%s/parking_location", AuthPrefs.getUserId());
        reference.removeValue();

        setParkingLocation(null);
        refreshCards();
      }

      @Override
      public void onSetLocation(Location location) {
        listener.onSetParkingLocation(location);
      }
    });
    cardAdapter.setCardListener(
        12, (RetailOfferCardHolder.Listener) listener::onRetailOfferSelected);

    mCardList.setAdapter(cardAdapter);

    return result;
  }

  @Override public void onDetach() {
    super.onDetach();
    // Cleared so the fragment holds no reference to the host after detaching.
    listener = null;
  }

  @Override public void onStart() {
    super.onStart();

    // Cards and the card model are emptied together, so the first refreshCards after a start
    // inserts every card anew and their loads (weather, traffic, parking availability) run again.
    cards.clear();
    cardSetModel.clear();

    RecyclerView.Adapter adapter = mCardList.getAdapter();
    // The adapter must learn of the emptied list before any insert notifications arrive.
    adapter.notifyDataSetChanged();

    runWithDefaultNavigation(() -> reloadAll());

    DatabaseReference parkingLocation = FirebaseHelper.getReference("users/%s/parking_location", AuthPrefs.getUserId());
    // A single read of the saved parking location; the result updates any parking location cards
    // in place.
    DatabaseRx.singleValue(parkingLocation).subscribe(snapshot -> onParkingLocationLoaded(snapshot), throwable -> onParkingLocationError(throwable));

    // If a flight load is still running, its completion or error schedules the refresh instead.
    if (loadState == LoadState.Complete || loadState == LoadState.Error) {
      scheduleRefresh();
    }

    // Listeners stored during earlier loads are attached again after they were detached in onStop.
    for (Pair<DatabaseReference, ValueEventListener> value : fidsListeners) {
      ValueEventListener listener = value.second;
      value.first.addValueEventListener(listener);
    }

    // Subscribed on every start and ended by disposables.clear in onStop.
    listenToRetailOffers();
  }

  /**
   * Every parking location card (type 8) is updated in place; updateCard with null keeps the same
   * card object and only notifies the adapter.
   */
  public void setParkingLocation(Location parkingLocation) {
    this.parkingLocation = parkingLocation;

    for (CardInfoBase card : cards) {
      if (card.getType() == 8) {
        ParkingLocationCardInfo locationCard = (ParkingLocationCardInfo) card;
        locationCard.parkingLocation = parkingLocation;
        updateCard(locationCard, null);
      }
    }
  }

  @Override public void onStop() {
    super.onStop();
    for (Pair<DatabaseReference, ValueEventListener> value : fidsListeners) {
      ValueEventListener listener = value.second;
      value.first.removeEventListener(listener);
    }
    // Clearing the disposables here ends the running loads and the retail offer listener.
    cancelRefresh();
    // clear() ends the running loads and the offer listeners but keeps the container open, so the
    // next start adds to it again.
    if (!disposables.isDisposed()) disposables.clear();
  }

  @Override public ThemeStyle getScreenInfo() {
    return new ThemeStyle(
        getContext(), "",
        R.color.white,
        R.color.black,
        R.color.appAccent2Color);
  }

  public int backgroundResource() {
    // Hours split into four six-hour bands: 3–8 gives app_background_2, 9–14 app_background_3,
    // 15–20 app_background_4, and 21–2 app_background_1. For example 14 gives background 3 and 2
    // gives background 1.
    int currentHour = CalendarUtil.now().get(Calendar.HOUR_OF_DAY);
    int resource;
    if (currentHour >= 3 && currentHour < 9) { // Dawn
      resource = R.drawable.app_background_2;
    } else if (currentHour >= 9 && currentHour < 15) {
      resource = R.drawable.app_background_3;
    } else if (currentHour >= 15 && currentHour < 21) {
      resource = R.drawable.app_background_4;
    } else { // Midnight
      resource = R.drawable.app_background_1;
    }
    return resource;
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // The cast fails when the host is not a ScreenProvider, and the rethrown exception names the
    // context.
    try {
      listener = ((ScreenProvider) context).flightDeckScreen();
    } catch (ClassCastException e) {
      throw new ClassCastException(context + " must implement FlightDeckFragment.Listener");
    }
  }

  /**
   * Tracks the flight load so refreshCards and onStart know whether a load is running or failed.
   */
  private enum LoadState {
    Loading,
    Complete,
    Error
  }

  /***
   * Emits the FirebaseKey of each flight stored for the user.
   */
  private ObservableSource<FlightModel.FirebaseKey> loadFirebaseFlights(DataSnapshot flightsSnapshot) throws Exception {
    // The snapshot value maps flight keys to booleans; only the keys are used. With no stored
    // flights the value is null, the stream is empty and the load completes with no flights.
    Map<String, Boolean> keys = (Map<String, Boolean>) flightsSnapshot.getValue();
    return Observable.fromIterable(keys != null ? keys.keySet() : new HashSet<>())
        .map(FlightModel::parseFirebaseKey);
  }

  /***
   * Keeps only the flights whose key hasn't expired.
   */
  private static boolean filterFlightsBeforeNow(FlightModel.FirebaseKey flightKey) throws Exception {
    // Expired keys are skipped so old flights are neither fetched nor shown.
    return !flightKey.isExpired();
  }

  /***
   * Obtains a flight asynchronously through the FlightStats API, and pairs the result with its key.
   */
  private ObservableSource flightStatusStream(FlightModel.FirebaseKey firebaseKey) throws Exception {
    // flightCodeSplit gives the airline code at index 0 and the flight number at index 1.
    String[] flight = FlightModel.flightCodeSplit(firebaseKey.flightCode);

    // A flight code that cannot be split yields no flight, so the other flights still load.
    if (flight == null) return Observable.empty();

    // Flight status is used for dates where it is available; other dates use the scheduled flights
    // query with the same arguments.
    boolean useFlightStatus = FlightModel.isFlightStatusAvailableForDate(
        firebaseKey.year, firebaseKey.month, firebaseKey.date);

    String airlineCode = flight[0];
    String flightNumber = flight[1];

    Observable<List<FlightModel>> stream = useFlightStatus
        ? flightStatsClient.getFlightStatuses(
        airlineCode, flightNumber, firebaseKey.arrival,
        firebaseKey.year, firebaseKey.month, firebaseKey.date)
        : flightStatsClient.getScheduledFlights(
        airlineCode, flightNumber, firebaseKey.arrival,
        firebaseKey.year, firebaseKey.month, firebaseKey.date);
    // Runs on the io scheduler; null lists are dropped and each list is paired with its key for
    // onFlightLoaded.
    return stream.subscribeOn(Schedulers.io()).filter(list -> list != null).map(list -> pairKeyWithList(firebaseKey, list));
  }

  /***
   * Obtains the flight from the cache, and returns this value along with its FirebaseKey. A flight
   * missing from the cache (followed on another device, say) is obtained through FlightStats.
   * @param key The FirebaseKey of the flight, including the arrival airport, date and arrival position.
   */
  private ObservableSource cachedFlightPair(FlightModel.FirebaseKey key) throws Exception {
    // A cache hit skips the network call and is wrapped as a one-element list so it has the same
    // shape as a fetched result.
    FlightModel cachedFlight = getApp().getFlightCache().getCachedFlight(key);
    if (cachedFlight == null) return flightStatusStream(key);
    return Observable.just(Pair.create(key, Collections.singletonList(cachedFlight)));
  }

  /**
   * On a purge the cache is emptied before the flightStats stream is returned and subscribed, so
   * no stale cached flight is used during that load.
   */
  private ObservableSource<Pair> chooseFlightSource
      (Observable flightStats, Observable cachedFlights, Boolean isPurgeTriggered) throws Exception {
    if (isPurgeTriggered) {
      getApp().getFlightCache().purgeCachedFlights();
      return flightStats;
    }
    return cachedFlights;
  }

  /***
   * Listeners are added for the flight fids, and matching flights are cached.
   */
  private void onFlightLoaded(Pair flightPair) throws Exception {
    FlightModel.FirebaseKey firebaseKey = (FlightModel.FirebaseKey) flightPair.first;
    List<FlightModel> value = (List<FlightModel>) flightPair.second;
    // An empty result still attaches a FIDS listener, so a flight the query did not return can
    // still appear from FIDS data.
    if (value.isEmpty()) {
      listenToFlightFids(firebaseKey);
      return;
    }

    // Only flights matching the stored key are cached, stored and listened to; other flights in
    // the list are ignored.
    for (FlightModel flightModel : value) {
      if (flightModel.matchesPerthFlightKey(firebaseKey.toString())) {
        getApp().getFlightCache().cacheFlight(flightModel);
        applyFlightCodeAndCache(flightModel, firebaseKey);

        listenToFlightFids(firebaseKey);
      }
    }
  }

  private void onFlightsComplete() throws Exception {
    // Open flight card if given key
    if (loadState != LoadState.Error) loadState = LoadState.Complete;
    if (getArguments() != null) {
      String flightKey = getArguments().getString("flightKeyArgument");
      if (flightKey != null) {
        getArguments().remove("flightKeyArgument");
        listener.onOpenFlight(flightKey);
      }
    }
    // The refresh restarts after a load, and its first tick builds cards from the loaded flights.
    scheduleRefresh();
    popScreen();
  }

  /**
   * One error ends the whole flight stream, so flights stored before it stay shown alongside the
   * error card.
   */
  private void onFlightError(Throwable error) throws Exception {
    android.util.Log.e("FlightDeckFragment", "Error getting flight from FlightStats or cache.", error);
    loadState = LoadState.Error;
    scheduleRefresh();
    popScreen();
  }

  private void updateCard(CardInfoBase previousCard, CardInfoBase card) {
    // A card no longer in the list (removed by a refresh before its async result arrived) is
    // ignored. With a null replacement the card is assumed to be changed in place and is only
    // redrawn.
    int index = cards.indexOf(previousCard);
    if (index != -1) {
      if (card != null) {
        cards.set(index, card);
      }
      mCardList.getAdapter().notifyItemChanged(index);
    }
  }

  private DateSeparatorCardInfo createDateSeparator(CardDef cardDef) {
    DateSeparatorCardInfo card = new DateSeparatorCardInfo();

    card.firebaseKey = cardDef.firebaseKey;

    // The flight must be in the flights map; the separator takes its scheduled local time.
    FlightModel flight = flights.get(card.firebaseKey);
    card.date = flight.perthScheduledTime();
    return card;
  }

  private WeatherCardInfo createWeatherCard(CardDef cardDef) {
    FlightModel flight = flights.get(cardDef.firebaseKey);

    // The returned card is an empty placeholder; onWeatherLoaded swaps it for the loaded weather
    // card.
    WeatherCardInfo card = new WeatherCardInfo();
    card.firebaseKey = cardDef.firebaseKey;

    disposables.add(aerisWeatherClient.loadWeatherCard(flight).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(weather -> onWeatherLoaded(card, weather), error -> onWeatherError(error)));
    return card;
  }

  private void updateDeviceLocation() {
    // Needs the host to be MainActivity. Without location permission the location is cleared;
    // otherwise the last known fused location is used, which may also be null.
    MainActivity baseActivity = (MainActivity)getBaseActivity();
    if (!baseActivity.hasLocationPermission()) {
      deviceLocation = null;
      return;
    }

    GoogleApiClient client = baseActivity.getGoogleApiClient();
    android.location.Location location = LocationServices.FusedLocationApi.getLastLocation(client);
    deviceLocation = location != null ? new Location(location.getLatitude(), location.getLongitude()) : null;
  }

  private TrafficCardInfo createTrafficCard(CardDef cardDef) {
    TrafficCardInfo card = new TrafficCardInfo();
    card.firebaseKey = cardDef.firebaseKey;

    // Can't do traffic updates unless we know our current location.
    if (deviceLocation == null) {
      return card;
    }

    // A card with no flight key, or whose flight is missing, passes null time and terminal to the
    // booking lookup.
    FlightModel flight = cardDef.firebaseKey == null ? null : flights.get(cardDef.firebaseKey);
    Calendar arrival = flight != null ? flight.mostCurrentPerthTime() : null;
    String terminal = flight != null ? terminalCode(flight) : null;
    // onTrafficLocations uses the airport location from the result to fetch directions and
    // incidents.
    ParkingBookingRepository.getBookingAndLocation(arrival, terminal).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bookingAndLocation -> onTrafficLocations(card, bookingAndLocation), error -> onTrafficError(error));
    return card;
  }

  /** The flight's terminal code ("T1"), without the flight nature that probableTerminal shows. */
  private static String terminalCode(FlightModel flight) {
    // A value without a space comes back whole, and a null terminal stays null.
    String terminal = flight.probableTerminal();
    return terminal == null ? null : terminal.split(" ")[0];
  }

  private ParkingLocationCardInfo createParkingLocationCard(CardDef cardDef) {
    ParkingLocationCardInfo location = new ParkingLocationCardInfo();
    location.firebaseKey = cardDef.firebaseKey;
    // The card starts with the current saved location; setParkingLocation keeps it current later.
    location.parkingLocation = this.parkingLocation;
    return location;
  }

  private static void onTrafficError(Throwable error) throws Exception {
    android.util.Log.e("FlightDeckFragment", "Error getting parking booking.", error);
  }

  /**
   * An absent weather result leaves the placeholder in place. The key is copied so the replacement
   * still matches lookups by flight key.
   */
  private void onWeatherLoaded(WeatherCardInfo prevCard, Optional<WeatherCardInfo> card) throws Exception {
    if (card.isPresent()) {
      card.get().firebaseKey = prevCard.firebaseKey;
      updateCard(prevCard, card.get());
    }
  }

  private static void onWeatherError(Throwable error) throws Exception {
    android.util.Log.e("FlightDeckFragment", "Error retrieving weather information.", error);
  }

  private void onTrafficLocations(TrafficCardInfo card, Pair bookingAndLocation) throws Exception {
    // The second element of the pair is the airport location used as the route's end.
    LatLng deviceLatLng = LocationConverter.toLatLng(deviceLocation);
    LatLng airport = LocationConverter.toLatLng((Location) bookingAndLocation.second);
    Observable<Directions> directionsStream = backendClient.fetchDirections(deviceLatLng, airport);
    Observable<List<Incident>> incidentsStream = backendClient.fetchIncidents();
    // zip emits only when both directions and incidents have arrived, so either one failing skips
    // the update and logs the error.
    disposables.add(Observable.zip(directionsStream, incidentsStream, Pair::create).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onDirectionsLoaded(card, response), error -> onDirectionsError(error)));
  }

  private static void onDirectionsError(Throwable error) throws Exception {
    android.util.Log.e("FlightDeckFragment", "Error getting directions.", error);
  }

  private void onDirectionsLoaded(TrafficCardInfo oldCard, Pair response) throws Exception {
    Directions directions = (Directions) response.first;
    List<Incident> incidents = (List<Incident>) response.second;
    // Directions are used only when the status is "OK" and at least one route exists; otherwise
    // the card stays as it was.
    if (!directions.status.equals("OK")) {
      String directionsStatus = directions.status;
      android.util.Log.e("FlightDeckFragment", "Error getting directions: "+ directionsStatus);
      return;
    }
    if (directions.routes.isEmpty()) {
      String directionsStatus = directions.status;
      android.util.Log.w("FlightDeckFragment", "No route to airport: "+ directionsStatus);
      return;
    }
    oldCard.directions = directions;
    oldCard.allIncidents = new ArrayList<>();
    oldCard.routeIncidents = new ArrayList<>();

    // Only the first route's overview polyline is used to test incidents against.
    List<LatLng> points = PolyUtil.decode(oldCard.directions.routes.get(0).overview_polyline.points);

    // Every incident goes into allIncidents; those within 50 metres of the decoded route, measured
    // along geodesic segments, also go into routeIncidents.
    for (Incident incident : incidents) {
      oldCard.allIncidents.add(incident);

      LatLng incidentLatLng = new LatLng(incident.latitude.doubleValue(), incident.longitude.doubleValue());

      boolean result = PolyUtil.isLocationOnPath(incidentLatLng, points, true, 50.0);
      if (result) {
        oldCard.routeIncidents.add(incident);
      }
    }

    // The card object was changed in place, so only a redraw is needed.
    updateCard(oldCard, null);
  }

  private ErrorCardInfo createErrorCard(CardDef cardDef) {
    ErrorCardInfo card = new ErrorCardInfo();
    card.firebaseKey = cardDef.firebaseKey;
    return card;
  }

  private TimeToGoCardInfo createTimeToGoCard(CardDef cardDef) {
    TimeToGoCardInfo card = new TimeToGoCardInfo();

    FlightModel flight = flights.get(cardDef.firebaseKey);
    card.firebaseKey = cardDef.firebaseKey;
    // zeroHour is the flight's most current local time, and arrival records whether the flight
    // arrives here.
    card.zeroHour = flight.mostCurrentPerthTime();
    card.arrival = flight.isPerthArrival();

    // The card is not in the list yet, so updateCard finds nothing to redraw; only the time-to-go
    // value is computed.
    refreshTimeToGo(card);

    return card;
  }

  private RetailOfferCardInfo createRetailOfferCard(CardDef cardDef) {
    // Returns the shared offer object itself, and null if no offer has that uid.
    return retailOffers.get(cardDef.extraInfo);
  }

  private ParkingPromptCardInfo createParkingPromptCard(CardDef cardDef) {
    ParkingPromptCardInfo card = new ParkingPromptCardInfo();
    card.firebaseKey = cardDef.firebaseKey;
    // Without a flight key the prompt is returned with no destination, dates or savings.
    if (card.firebaseKey == null) {
      return card;
    }

    FlightModel departure = flights.get(card.firebaseKey);
    card.destination = departure.arrivalAirport.city;
    // Entry is two hours before the scheduled gate departure; a 10:00 departure gives an 08:00
    // entry.
    card.entryDate = (Calendar) departure.scheduledGateDeparture.clone();
    card.entryDate.add(Calendar.HOUR_OF_DAY, -2);

    card.terminal = terminalCode(departure);

    // Search for return flight
    FlightModel arrival = null;
    for (FlightModel flight : flights.values()) {
      if (flight.isPerthArrival() && flight.scheduledGateArrival.after(departure.scheduledGateDeparture)) {
        if (arrival == null || flight.scheduledGateArrival.before(arrival.scheduledGateArrival)) {
          arrival = flight;
        }
      }
    }

    if (arrival == null) {
      return card;
    }

    // Exit is one hour after the return flight's scheduled gate arrival; a 17:30 arrival gives
    // 18:30.
    card.exitDate = (Calendar) arrival.scheduledGateArrival.clone();
    card.exitDate.add(Calendar.HOUR_OF_DAY, 1);

    DateFormat dateFormat = AirportFormatters.createChauntryDateFormat(CalendarUtil.getTimeZone());
    DateFormat timeFormat = AirportFormatters.createChauntryTimeFormat(CalendarUtil.getTimeZone());

    // The request uses the raw scheduled times, not the offset entry and exit dates: the start
    // date and ArrivalTimeHHMM come from the departure, the end date and DepartureTimeHHMM from
    // the return arrival.
    RequestParkingAvailability request = new RequestParkingAvailability();
    request.setRequestType(1);
    request.terminal = terminalCode(departure);
    request.booking.set(BookingField.StartDate, dateFormat.format(departure.scheduledGateDeparture.getTime()));
    request.booking.set(BookingField.EndDate, dateFormat.format(arrival.scheduledGateArrival.getTime()));
    request.booking.set(BookingField.ArrivalTimeHHMM, timeFormat.format(departure.scheduledGateDeparture.getTime()));
    request.booking.set(BookingField.DepartureTimeHHMM, timeFormat.format(arrival.scheduledGateArrival.getTime()));
    disposables.add(chauntryClient.submitAvailabilityRequest(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> onChauntryResponse(card, response), error -> onChauntryError(error)));
    return card;
  }

  private void onChauntryResponse(ParkingPromptCardInfo promptCard, XmlResponse response) throws Exception {
    // With no available items the prompt keeps its savings fields unchanged.
    int parkingSpaces = Integer.parseInt(response.getResponseString("numberofitems"));
    if (parkingSpaces == 0) {
      return;
    }
    NodeList result = response.getNodeList("items/availcarpark");
    // Takes the first run of digits and an optional fractional part. For example, "Save $12.50"
    // and "Save $12.5" match as dollars 12 and cents 50, and "Save $7" as 7 and 0.
    Pattern pattern = Pattern.compile(".*?(\\d+)(\\.(\\d+))?");

    int currentSavingsDollars = 0;
    int currentSavingsCents = 0;
    // Reads one savingstring per item; matches needs the whole string to end with the number, so
    // text after the number makes that item skipped.
    for (int i = 0; i < parkingSpaces; i++) {
      Matcher matcher = pattern.matcher(response.getNodeString(result.item(i), "savingstring"));
      if (matcher.matches()) {
        int dollars = Integer.parseInt(matcher.group(1));
        // A single decimal digit means tenths, so "5" is read as 50 cents.
        int cents = matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3).length() == 1 ? matcher.group(3) + "0" : matcher.group(3));
        // Savings are compared in whole cents, and only the largest saving is kept.
        if (dollars *  100 + cents > currentSavingsDollars * 100 + currentSavingsCents) {
          currentSavingsDollars = dollars;
          currentSavingsCents = cents;
        }
      }
    }

    // The prompt card object is updated in place with the largest saving found, then redrawn.
    promptCard.savingsDollars = currentSavingsDollars;
    promptCard.savingsCents = currentSavingsCents;
    updateCard(promptCard, null);
  }

  private static void onChauntryError(Throwable error) throws Exception {
    android.util.Log.e("FlightDeckFragment", "Error calling Chauntry method RequestParkingAvailability.", error);
  }

  private NoFlightsCardInfo createNoFlightsCard(CardDef cardDef) {
    NoFlightsCardInfo card = new NoFlightsCardInfo();
    card.firebaseKey = cardDef.firebaseKey;
    return card;
  }

  /**
   * Creates a flight card for the flight stored under the card's key.
   */
  private FlightCardInfo createFlightCard(CardDef cardDef) {
    FlightModel flight = flights.get(cardDef.firebaseKey);

    FlightCardInfo card = new FlightCardInfo();
    card.firebaseKey = cardDef.firebaseKey;
    card.flight = flight;

    return card;
  }

  private void applyFlightCodeAndCache
      (FlightModel flightModel, FlightModel.FirebaseKey flightKey) {
    // A flight without a flight number is not stored, so it gets no cards.
    if (flightModel.flightNumber == null) return;

    // The airline code and flight number from the stored key override the model's own. A known
    // airline code replaces the whole airline; otherwise both codes of the existing airline are
    // set to the key's airline code.
    String[] flightComponents = FlightModel.flightCodeSplit(flightKey.flightCode);
    if (flightComponents != null) {
      if (airlineLookup.getAirlineByIataCode(flightComponents[0]) != null) {
        flightModel.airline = airlineLookup.getAirlineByIataCode(flightComponents[0]);
      } else {
        AirlineModel airline = flightModel.airline;
        airline.icaoCode = airline.iataCode = flightComponents[0];
      }
      flightModel.flightNumber = flightComponents[1];
      flights.put(flightKey, flightModel);
    }
  }

  private void refreshCards() {
    // Options collect everything Cards.getCards needs; withError asks for the error card after a
    // failed load.
    final Cards.Options options = new Cards.Options();

    options.flights = flights.values();
    options.parkingBookings = parkingBookings.values();
    options.location = deviceLocation;
    options.hasParkingLocation = parkingLocation != null;
    options.retailOffers = retailOffers.values();
    options.withError = loadState == LoadState.Error;

    List<CardDef> cardDefs = Cards.getCards(options);

    CardAdapter cardAdapter = (CardAdapter) mCardList.getAdapter();
    // The edits are applied in the order deletions, insertions, moves, using indices as given, so
    // each edit must fit the list as the previous ones left it.
    CardSetModel.Edits edits = cardSetModel.update(cardDefs);

    for (CardSetEdit edit : edits.deletions) {
      cards.remove(edit.from);
      cardAdapter.notifyItemRemoved(edit.from);
    }

    for (CardSetEdit edit : edits.insertions) {
      // Insertions create new card objects, which may start their own async loads.
      CardInfoBase cardInfo = createCard(edit.cardDef);
      cards.add(edit.to, cardInfo);
      cardAdapter.notifyItemInserted(edit.to);
    }

    for (CardSetEdit edit : edits.moves) {
      CardInfoBase cardInfo = cards.get(edit.from);
      cards.add(edit.to, cardInfo);
      // Adding first shifts later items, so the old copy is removed at from when from < to, else
      // at from + 1. For from 1 to 4: insert at 4, remove index 1, and the card ends at index 3,
      // so the adapter is told 1 to 3. For from 4 to 1: insert at 1, remove index 5, and the
      // adapter is told 4 to 1.
      cards.remove(edit.from < edit.to ? edit.from : edit.from + 1);
      int fromIndex = edit.from;
      int toIndex = edit.to < edit.from ? edit.to : edit.to - 1;
      cardAdapter.notifyItemMoved(fromIndex, toIndex);
    }

    // Flight keys not in the stored set are marked for highlighting, then the set is rewritten
    // with the current keys, so a flight is highlighted on the first completed refresh that shows
    // it.
    if (loadState == LoadState.Complete) {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
      Set<String> oldFlights = prefs.getStringSet("current_flights", new HashSet<>());
      Set<String> newFlights = new HashSet<>();

      for (int i = 0; i < cards.size(); i++) {
        CardInfoBase card = cards.get(i);
        if (card.getType() == 2) {
          FlightCardInfo c = (FlightCardInfo) card;
          String flightKey = c.firebaseKey.toString();
          newFlights.add(flightKey);
          if (!oldFlights.contains(flightKey)) {
            c.shouldHighlight = true;
          }
        }
      }

      prefs.edit().putStringSet("current_flights", newFlights).apply();
    }
  }

  private CardInfoBase createCard(CardDef cardDef) {
    // Card types map to their creators here; an unknown type logs and yields null.
    switch (cardDef.cardType) {
      case 9:
        return createNoFlightsCard(cardDef);
      case 2:
        return createFlightCard(cardDef);
      case 1:
        return createTimeToGoCard(cardDef);
      case 11:
        return createDateSeparator(cardDef);
      case 5:
        return createTrafficCard(cardDef);
      case 6:
        return createParkingPromptCard(cardDef);
      case 7:
        return createParkingBookingCard(cardDef);
      case 8:
        return createParkingLocationCard(cardDef);
      case 4:
        return createWeatherCard(cardDef);
      case 13:
        return new BlankSeparatorCardInfo();
      case 12:
        return createRetailOfferCard(cardDef);
      case 10:
        return createErrorCard(cardDef);
      default:
        android.util.Log.w("FlightDeckFragment", "Asked to add unknown card type: "+ cardDef);
        return null;
    }
  }

  private ParkingBookingCardInfo createParkingBookingCard(CardDef cardDef) {
    ParkingBookingCardInfo card = new ParkingBookingCardInfo();

    card.firebaseKey = cardDef.firebaseKey;
    // extraInfo holds the booking reference; without one the card carries only its flight key.
    if (cardDef.extraInfo != null) {
      ParkingBookingModel booking = this.parkingBookings.get(cardDef.extraInfo);
      card.bookingReference = booking.bookingReference;
      card.vehicleRegistration = booking.vehicleRegistration;
      card.carParkName = booking.carParkName;
      card.entryDate = booking.entryDate;
      card.exitDate = booking.exitDate;
      card.terminal = booking.terminal;
    }

    return card;
  }

  private void refreshTimeToGo(TimeToGoCardInfo card) {
    // Works whether or not the card is in the list yet, since updateCard ignores cards it cannot
    // find.
    card.updateTimeToGo();
    updateCard(card, null);
  }

  /**
   * Created with no looper argument, so it uses the looper of the thread that constructs the
   * fragment.
   */
  private final Handler handler = new Handler();

  /**
   * Each run updates the location, time-to-go cards and the card set, then posts itself again
   * after 1000 ms, so it repeats until cancelRefresh removes it.
   */
  private final Runnable refreshTask = new Runnable() {
    @Override public void run() {
      updateDeviceLocation();

      for (CardInfoBase card : cards) {
        if (card.getType() == 1) {
          refreshTimeToGo((TimeToGoCardInfo)card);
        }
      }

      refreshCards();

      handler.postDelayed(this, 1000);
    }
  };

  private void scheduleRefresh() {
    // Posts refreshTask right away unless the handler already has a pending message with what 0.
    if (!handler.hasMessages(0)) {
      handler.post(refreshTask);
    }
  }

  private void cancelRefresh() {
    // Removes only a pending run; the next scheduleRefresh starts the cycle again.
    handler.removeCallbacks(refreshTask);
  }

  /**
   * Implemented by the host screen; it receives the navigation and actions the cards ask for.
   */
  public interface FlightDeckListener {
    void onOpenFlight(String flightKey);
    void onSetParkingLocation(Location parkingLocation);
    void onFlightDetails(FlightModel flight);
    void onDisplayTraffic(TrafficCardInfo info);
    void onParkingPrompt(ParkingPromptCardInfo info);
    void onBookingView(String bookingReference);
    void onRetailOfferSelected(RetailOfferCardInfo info);
    void onNoFlightsAction();
  }

  private void listenToFlightFids(final FlightModel.FirebaseKey flightKey) {
    ValueEventListener listener = new ValueEventListener() {
      @Override public void onCancelled(DatabaseError error) {
        // Failed to read value
        android.util.Log.e("FlightDeckFragment", "Error updating cards from FIDS: "+ error);
      }

      // Each FIDS change either builds a new flight or merges into the stored one, fills in the
      // airline name, and then updates the cards for that key.
      @Override public void onDataChange(DataSnapshot flightSnapshot) {
        Map valueMap = (Map) flightSnapshot.getValue();

        boolean newFlight = !flights.containsKey(flightKey);
        FlightModel flight = newFlight ?
            FlightModel.fromFIDSJson(valueMap) :
            FlightModel.mergeFIDSJson(flights.get(flightKey), valueMap);

        AirlineEnricher.resolveAirlineName(flight);

        // A null flight leaves the map and the cards untouched.
        if (flight == null) return;

        // A new flight goes through applyFlightCodeAndCache so its airline and number come from
        // the key; a known flight is replaced directly.
        if (newFlight) {
          applyFlightCodeAndCache(flight, flightKey);
        } else {
          flights.put(flightKey, flight);
        }

        for (int i = 0; i < cards.size(); i++) {
          CardInfoBase card = cards.get(i);
          FlightModel.FirebaseKey changedFlightKey = FlightModel.parseFirebaseKey(flightSnapshot.getKey());
          FlightModel.FirebaseKey cardFlightKey = card.firebaseKey;
          // Cards are matched by the key parsed from the snapshot's own key, not by the listener's
          // key.
          if (cardFlightKey == null || !cardFlightKey.equals(changedFlightKey)) {
            continue;
          }
          if (card.getType() == 1) {
            TimeToGoCardInfo timeToGo = (TimeToGoCardInfo)card;
            // A null current time from FIDS keeps the previous zero hour.
            timeToGo.zeroHour = GeneralUtil.firstNonNull(
                new Calendar[] { flight.mostCurrentPerthTime(), timeToGo.zeroHour });
          } else if (card.getType() == 2) {
            ((FlightCardInfo)card).flight = flight;
          } else {
            // Other card types for this flight are not redrawn here; they change on a later
            // refreshCards if needed.
            continue;
          }

          mCardList.getAdapter().notifyItemChanged(i);
        }
      }
    };

    // The listener watches fids/<flight key>.
    DatabaseReference fidsRef = FirebaseHelper.getReference("fids/%s", flightKey);

    // Store the listener so that it can be added and removed when
    // the fragment starts and stops respectively.
    fidsListeners.add(Pair.create(fidsRef, listener));

    // The listener is attached right away only while the fragment is resumed. Otherwise onStart
    // attaches it on the next start.
    if (isResumed()) {
      // Attaching adds a Firebase value listener, which also delivers the current value.
      fidsRef.addValueEventListener(listener);
    }
  }

  /**
   * Keeps the retail offers in sync with the offers stored in Firebase.
   */
  private void listenToRetailOffers() {
    // Added, changed and removed events under offers are merged into one stream, parsed on the io
    // scheduler and applied on the main thread; the cards show the change on the next refresh
    // tick.
    disposables.add(Flowable.merge(
        DatabaseRx.childAdded(FirebaseHelper.getReference("offers")),
        DatabaseRx.childChanged(FirebaseHelper.getReference("offers")),
        DatabaseRx.childRemoved(FirebaseHelper.getReference("offers")))
        .flatMap(childEvent -> retailOfferStream(childEvent))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(change -> onRetailOfferChanged(change), error -> onRetailOffersError(error)));
  }
}

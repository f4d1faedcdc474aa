/*
 * Shows a departures or arrivals list of flights read from the Firebase Realtime Database "fids"
 * node, plus a last-updated label. onStart clears both lists and reads the node once, placing each
 * flight in display order in the arrival list (key ending in "A") or the departure list. When that
 * read completes, it switches to child events that add, replace or remove single rows, and onStop
 * disposes both subscriptions. Both lists are kept sorted by compareFlights, which keeps
 * findFlightIndex's binary search valid. Tab clicks rebuild the adapter over the chosen list, and
 * the host reached through ScreenProvider receives search and flight selections.
 */
package au.com.bravarel.perthairport.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.bravarel.helpers.android.view.FontTextView;
import au.com.bravarel.perthairport.universal.AirportModel;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.view.FlightAdapter;
import au.com.perthairport.perthairport.R;

import app.airport.AirlineEnricher;
import app.airport.DatabaseRx;
import app.airport.FirebaseHelper;
import app.airport.ThemeStyle;

import app.util.CalendarUtil;
import app.util.DateFormatUtil;
import app.util.GeneralUtil;

import base.TabFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.core.view.Event;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@SuppressLint("NonConstantResourceId")
public class FlightStatusFragment extends TabFragment
{
    /**
     * Taken from ScreenProvider in onAttach and cleared in onDetach; menu and row clicks check it
     * for null before use.
     */
    private FlightStatusListener listener;

    @BindView(R.id.departures)
    View mDepartures;
    @BindView(R.id.arrivals)
    View mArrivals;
    @BindView(R.id.flights_list)
    ListView mFlightsList;
    @BindView(R.id.empty_view)
    View mEmptyView;
    @BindView(R.id.last_update)
    FontTextView mLastUpdate;

    /**
     * Holds the initial single read first. Once that read completes, observeFlightChanges replaces
     * it with the child-event subscription, so onStop acts on whichever is current.
     */
    private Disposable fidsSubscription;
    /**
     * Both lists stay sorted by compareFlights, because every insert uses the position from
     * findFlightIndex, and a binary search over an unsorted list would return wrong slots.
     */
    private final List<FlightModel> departureFlights = new ArrayList<>();
    private final List<FlightModel> arrivalFlights = new ArrayList<>();
    /**
     * Emits on every change of the last_update value until onStop disposes it.
     */
    private Disposable lastUpdateSubscription;

    public static FlightStatusFragment newInstance()
    {
        return new FlightStatusFragment();
    }

    /**
     * Returns the index of the flight in the list, or {@code -(insertion_point+1)} if it is not present, where the
     * insertion point keeps the list's sort order.
     */
    private Integer findFlightIndex(FlightModel flight, List<FlightModel> flights)
    {
        // The mapper picks the airport at the far end: the arrival airport for a departure,
        // otherwise the departure airport.
        Function<FlightModel, AirportModel> flightLocationMapper = FlightStatusFragment::getOtherAirport;

        // Example: with rows at 09:00 and 11:00 and a new flight at 10:00, binarySearch returns
        // -2, and callers insert at -(-2)-1 = 1.
        return Collections.binarySearch(flights, flight, (f1, f2) -> compareFlights(flightLocationMapper, f1, f2));
    }

    /**
     * Declares Exception only to fit the RxJava Function signature; the body throws no checked
     * exception itself.
     */
    private static AirportModel getOtherAirport(FlightModel f) throws Exception
    {
        AirportModel otherAirport;
        if (f.isPerthDeparture())
        {
            otherAirport = f.arrivalAirport;
        } else
        {
            otherAirport = f.departureAirport;
        }

        return otherAirport;
    }

    /**
     * Comparison used to order flights in UI
     */
    private static int compareFlights(Function<FlightModel, AirportModel> flightLocationMapper, FlightModel f1, FlightModel f2)
    {
        // Order is most current time, then the other airport's IATA code, then flight code. Two
        // flights compare equal only when all three match, and binary search then treats them as
        // the same row. Flights reach the lists only after isWithinWindow, so mostCurrentPerthTime
        // is non-null here.
        int c = f1.mostCurrentPerthTime().compareTo(f2.mostCurrentPerthTime());
        if (c == 0)
        {
            try
            {
                // If the mapper throws, the message is logged, c stays 0, and ordering falls
                // through to the flight code.
                String iata1 = flightLocationMapper.apply(f1).iataCode;
                String iata2 = flightLocationMapper.apply(f2).iataCode;
                c = iata1.compareTo(iata2);
            } catch (Exception e)
            {
                Log.e("FlightStatusFragment", "Required since Function's apply method throws a checked exception");
            }
        }
        if (c == 0)
        {
            String flightCode1 = f1.getFlightCode();
            String flightCode2 = f2.getFlightCode();
            c = flightCode1.compareTo(flightCode2);
        }
        return c;
    }

    private void refreshFlightList(boolean arrivals)
    {
        // Ends the loading state that onTabClick set, then points the list view at a new adapter
        // over the selected list.
        setLoading(false);
        List<FlightModel> flights = arrivals ? arrivalFlights : departureFlights;
        mFlightsList.setAdapter(new FlightAdapter(getActivity(), flights, true));
        popScreen();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_flight_status, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_flight_status, container, false);
        ButterKnife.bind(this, v);

        // The empty view also shows before the first read fills the lists, since onStart starts
        // with an empty adapter.
        mFlightsList.setEmptyView(mEmptyView);
        View.OnClickListener l = view -> onTabClick(view);
        mDepartures.setOnClickListener(l);
        mArrivals.setOnClickListener(l);
        mFlightsList.setOnItemClickListener((parent, view, position, id) -> onFlightItemClick(parent, view, position, id));

        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    private void onTabClick(View v)
    {
        // Clicks are ignored while detached, while a transition runs, or on the tab already
        // selected; toggleTab gets past the last check by flipping the flag first.
        if (isAdded() && !isTransitioning())
        {
            // Only mArrivals selects arrivals; mDepartures, the only other view with this
            // listener, selects departures.
            boolean arrivals = v == mArrivals;
            if (arrivals != isArrivalsSelected())
            {
                setArrivalsSelected(arrivals);
                setTabSelected(mDepartures, !arrivals);
                setTabSelected(mArrivals, arrivals);

                setLoading(true);
                runWithDefaultNavigation(() -> refreshFlightList(arrivals));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        if (itemId == R.id.action_flight_search)
        {
            if (listener != null)
            {
                // Set before the host call, so onFlightItemClick ignores row taps while the search
                // screen opens.
                setNavigating(true);
                listener.onSearchSelected();
            }

            return true;
        } else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onFlightItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (!isNavigating())
        {
            setNavigating(true);
            if (listener != null)
            {
                // Reads through the list view, so the position maps to the row of whichever
                // adapter is current.
                FlightModel flight = (FlightModel) mFlightsList.getItemAtPosition(position);
                listener.onFlightSelected(flight);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        runWithDefaultNavigation(null);

        // Flights whose latest time is more than two hours ago are left out
        Calendar end = CalendarUtil.now();
        // The window is fixed once here. With now at 14:00, end is 12:00, and every later child
        // event keeps using 12:00 until onStart runs again.
        end.add(Calendar.HOUR_OF_DAY, -2);
        // The empty adapter and cleared lists stop rows from an earlier start being shown, or
        // inserted twice, when the full read refills them.
        mFlightsList.setAdapter(new FlightAdapter(getActivity(), new ArrayList<>(), true));
        departureFlights.clear();
        arrivalFlights.clear();
        // Reading runs on the io scheduler and every callback on the main thread, so list edits
        // and view updates share one thread. observeFlightChanges is the completion callback, and
        // an error goes to logInitialError instead.
        fidsSubscription = DatabaseRx.singleValue(FirebaseHelper.getReference("fids"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(snapshot -> loadInitialFlights(end, snapshot), error -> logInitialError(error), () -> observeFlightChanges(end));
        // Uses the same threading as the flight read.
        lastUpdateSubscription = DatabaseRx.valueStream(FirebaseHelper.getReference("data/fids/last_update"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(snapshot -> updateLastUpdated(snapshot));
    }


    private void loadInitialFlights(Calendar end, DataSnapshot snapshot) throws Exception
    {
        // Get initial flights data
        for (DataSnapshot flightSnapshot : snapshot.getChildren())
        {
            // Each child's value is read as a Map of flight fields.
            FlightModel flight = FlightModel.fromFIDSJson((Map) flightSnapshot.getValue());
            AirlineEnricher.resolveAirlineName(flight);
            if (!isWithinWindow(flight, end))
            {
                continue;
            }

            // Keys ending in "A" go to arrivals and all others to departures; onFlightChildChanged
            // uses the same rule, so the two must change together.
            List<FlightModel> flights = flightSnapshot.getKey().endsWith("A") ? arrivalFlights : departureFlights;
            // For a flight not yet present, findFlightIndex returns -(slot+1), and negating and
            // subtracting 1 gives the slot back; for example -3 gives 2.
            flights.add(-findFlightIndex(flight, flights) - 1, flight);
        }

        // Posting runs the tab switch after the current main-thread work, and toggleTab then
        // clicks the selected tab so the filled list is shown.
        mFlightsList.post(() -> toggleTab());
    }

    private static void logInitialError(Throwable t) throws Exception
    {
        Log.e("FlightStatusFragment", "Error during initial observation.", t);
    }

    /**
     * Uses the same end as the initial read, and no completion handler is given because the child
     * stream keeps running until disposed.
     */
    private void observeFlightChanges(Calendar end) throws Exception
    {
        // Observe incremental changes to flight data
        fidsSubscription = DatabaseRx.childEvents(FirebaseHelper.getReference("fids"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onFlightChildChanged(end, event), error -> logObserveError(error));
    }

    private static void logObserveError(Throwable t) throws Exception
    {
        Log.e("FlightStatusFragment", "Error whilst observing children.", t);
    }

    private void onFlightChildChanged(Calendar end, DatabaseRx.ChildEvent event) throws Exception
    {
        List<FlightModel> flights = event.snapshot.getKey().endsWith("A") ? arrivalFlights : departureFlights;
        FlightModel changedFlight = FlightModel.fromFIDSJson((Map) event.snapshot.getValue());
        AirlineEnricher.resolveAirlineName(changedFlight);
        if (!isWithinWindow(changedFlight, end))
        {
            return;
        }

        // A changed flight's old row (same FIDS key) goes first, as its time may have moved.
        if (event.type == Event.EventType.CHILD_CHANGED)
        {
            // Matches on firebaseStringKey rather than compareFlights, because the row's sort
            // fields may have changed; every row with that key is removed.
            flights.removeIf(flight -> flight.firebaseStringKey().equals(changedFlight.firebaseStringKey()));
        }
        // The search runs after any removal, so for a change the index is the slot for the
        // flight's new time.
        int index = findFlightIndex(changedFlight, flights);
        // An added flight is inserted at its sort position if absent, otherwise replaced in place; a
        // changed one, its old row gone, is inserted at the place of its new time. Removing a
        // flight that is not found does nothing.
        switch (event.type)
        {
            case CHILD_ADDED:
            case CHILD_CHANGED:
                if (index < 0)
                {
                    // Example: index -1 inserts at 0, the head of the list.
                    flights.add(-index - 1, changedFlight);
                } else
                {
                    flights.set(index, changedFlight);
                }
                break;
            case CHILD_REMOVED:
                if (index >= 0)
                {
                    flights.remove(index);
                }
                break;
            default:
                break;
        }

        ((FlightAdapter) mFlightsList.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Stops both streams; the next onStart clears the lists and reads the whole node again.
        fidsSubscription.dispose();
        lastUpdateSubscription.dispose();
    }

    private Boolean isWithinWindow(FlightModel flight, Calendar end)
    {
        Calendar scheduled = flight.perthScheduledTime();
        Calendar current = flight.mostCurrentPerthTime();
        // Both times must exist, and, taking GeneralUtil.max as the later of the two, that time
        // must fall after end. Example: with end 12:00 and scheduled 11:30, a current time of
        // 12:15 keeps the flight and 11:45 drops it.
        return scheduled != null && current != null && end.before(GeneralUtil.max(scheduled, current));
    }

    private void updateLastUpdated(DataSnapshot snapshot) throws Exception
    {
        // An absent value leaves the label showing its previous text.
        String value = snapshot.getValue(String.class);
        if (value != null)
        {
            Calendar t = CalendarUtil.parseIsoDateTime(value, CalendarUtil.getTimeZone());
            // The pattern shows day and month as numbers with a 24-hour time, for example 05 03
            // 14:30.
            mLastUpdate.setText(String.format(CalendarUtil.getLocale(), "Flights last updated %s", DateFormatUtil.formatDate("dd MM HH:mm", t)));
        }
    }

    @Override
    public ThemeStyle getScreenInfo()
    {
        return new ThemeStyle(getContext(), getString(R.string.flight_status), R.color.white, R.color.black, R.color.appAccent2Color);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        try
        {
            // The cast fails when the host is not a ScreenProvider, and the rethrow gives a
            // message naming the context.
            listener = ((ScreenProvider) context).flightStatusScreen();
        } catch (ClassCastException e)
        {
            throw new ClassCastException(context + " must implement FlightStatusFragment.Listener");
        }
    }

    @Override
    public String getScreenName()
    {
        return getString(R.string.flight_status_screen_name);
    }

    private void toggleTab()
    {
        // Flip the flag so that clicking the current tab counts as a tab change and shows the list
        boolean isArrivalTab = isArrivalsSelected();
        setArrivalsSelected(!isArrivalTab);
        // Example: with arrivals selected, the flag becomes false and mArrivals is clicked;
        // onTabClick sees true differ from false and rebuilds the arrivals list.
        View view = isArrivalTab ? mArrivals : mDepartures;
        view.performClick();
    }

    /**
     * Both calls come after setNavigating(true), so the host receives them while the fragment
     * counts as navigating.
     */
    public interface FlightStatusListener
    {
        void onSearchSelected();

        void onFlightSelected(FlightModel flight);
    }
}

/*
 * Runs a flight search screen where the user picks an airport or a flight code, a direction and a
 * date, and the matching flights are listed. The search field's tag holds the current query: an
 * AirportModel for a route search or a String[] of carrier and flight number. runCurrentSearch
 * reads that tag, turns loading on and posts runSearch. runSearch builds a FlightStatsClient
 * request on the io scheduler, and showResults sorts and shows the list on the main thread. The
 * text watcher turns typing into airport suggestions or a flight code row, and choices are saved
 * to RecentSearches, which refreshSuggestions reads back.
 */
package au.com.bravarel.perthairport.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import au.com.bravarel.perthairport.App;
import au.com.bravarel.perthairport.client.FlightStatsClient;
import au.com.bravarel.perthairport.client.StaticDataClient;
import au.com.bravarel.perthairport.universal.AirportModel;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.ModelBase;
import au.com.bravarel.perthairport.view.ClearableFontAutoCompleteTextView;
import au.com.bravarel.perthairport.view.FlightAdapter;
import au.com.bravarel.perthairport.view.SuggestionsAdapter;
import au.com.perthairport.perthairport.R;

import base.TabFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.airport.ThemeStyle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import preferences.RecentSearches;

import app.util.CalendarUtil;

/**
 * Screen fragment whose search state lives in the search field's tag and in the date fields, and
 * which hands a chosen flight to the Listener taken from the host context in onAttach.
 */
@SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
public class FlightSearchFragment extends TabFragment  {

    @BindView(R.id.arrivals)             View                         mArrivals;
    @BindView(R.id.departures)           View                         mDepartures;
    @BindView(R.id.date_layout)          View                         mDateLayout;
    @BindView(R.id.date)                 TextView                     mDateView;
    @BindView(R.id.date_layout_wrap)     View                         mDateLayoutWrap;
    @BindView(R.id.search_query)         ClearableFontAutoCompleteTextView mSearchQuery;
    @BindView(R.id.flight_code_search)   TextView                     mFlightCodeSearch;
    @BindView(R.id.flight_code_search_wrap) View                      mFlightCodeSearchWrap;
    @BindView(R.id.search_results)       ListView                     mSearchResults;
    @BindView(R.id.empty_view)           View                         mEmptyView;
    @BindView(R.id.ad_buttons)           View                         mAdButtons;

    private final FlightStatsClient flightStatsClient = new FlightStatsClient();

    // Month is zero-based, as Calendar.MONTH and DatePicker give it. It is passed to the client
    // and shown as month + 1, so March is 2 here and 3 outside.
    private int month, day, year;
    // Each holds the slide running on its panel, so the next slide on that panel can cancel it
    // first.
    private Animator dateAnimator, adButtonsAnimator;
    private Listener listener;
    private StaticDataClient searchRepository;
    // While true, afterTextChanged returns at once, so text set from code starts no suggestion
    // lookup and does not reset the field's tag.
    private boolean suppressTextChange = false;

    // The no-argument Handler binds to the looper of the thread that builds the fragment. Work
    // posted to it runs on a later pass of that loop, after the current event finishes.
    private final Handler handler = new Handler();

    private final CompositeDisposable disposables = new CompositeDisposable();
    // searchDisposable is the one flight request in flight, replaced on each search.
    // suggestionDisposable is the latest airport lookup started by typing.
    private Disposable         searchDisposable, suggestionDisposable;

    // Moves the view along X to 0 to slide in, or off by its own width to slide out, to the left
    // when slideLeft is set. A 300 px wide view sliding out left ends at X -300. Callers must
    // store the returned animator and pass it back next time.
    private Animator animateSlide(View subject, Animator currentAnimator, boolean slideLeft, boolean slideIn) {
        if (currentAnimator != null) {
            // Cancel first, because a cancelled Animator still calls onAnimationEnd. A half-done
            // slide-out then hides the view before the VISIBLE call below shows it again.
            currentAnimator.cancel();
        }

        if (slideIn) {
            subject.setVisibility(View.VISIBLE);
        }

        int endPos = slideIn ? 0 : (slideLeft ? -subject.getWidth() : subject.getWidth());

        Animator animator = ObjectAnimator.ofFloat(subject, View.X, endPos);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!slideIn) {
                    // Hiding only after a slide-out ends keeps the view visible while it moves off
                    // screen.
                    subject.setVisibility(View.GONE);
                }
            }
        });
        animator.setDuration(600).start();
        return animator;
    }

    // Rebuilds the dropdown from RecentSearches in stored order, one suggestion per entry, using
    // each entry's "tag" as the item.
    private void refreshSuggestions() {
        final RecentSearches recentSearches = RecentSearches.getInstance();
        List<Object> mostRecentSearches = new ArrayList<>();

        for (int i = 0; i < recentSearches.size(); i++) {
            Map<String, Object> searchItem = recentSearches.get(i);
            String type = (String) searchItem.get("type");
            Object tag = searchItem.get("tag");

            if (type.equals("type_airport")) {
                // An airport entry stored without a tag gets one later, once searchAirports emits
                // and matchAirportTag finds the exact IATA code.
                if (tag == null) {
                    final Map<String, Object> finalSearchItem = searchItem;
                    final String airportCode = (String) searchItem.get("airport");

                    searchRepository.searchAirports(airportCode)
                            .subscribe(airports -> matchAirportTag(airportCode, finalSearchItem, airports));
                }
            } else if (type.equals("type_flight_code")) {
                // A flight code entry's tag is rebuilt from its carrier and flightNumber and
                // written back into the map, so this is done only once per entry.
                if (tag == null) {
                    tag = new String[] {(String) searchItem.get("carrier"), (String) searchItem.get("flightNumber")};
                    searchItem.put("tag", tag);
                }
            }

            // Reads the tag from the map, not from the local variable, so a tag written just above
            // is included; an airport entry adds whatever tag the map holds at this moment.
            mostRecentSearches.add(searchItem.get("tag"));
        }

        SuggestionsAdapter suggestionsAdapter = new SuggestionsAdapter(getActivity(), mostRecentSearches, null);
        mSearchQuery.setAdapter(suggestionsAdapter);
        // Notifying is posted so it runs after the adapter is attached and the current pass ends.
        handler.post(suggestionsAdapter::notifyDataSetChanged);
    }

    // Keeps only flights in the chosen direction whose Perth scheduled time falls on the chosen
    // day. Precondition: the field's tag is the flight code String[], since its carrier and number
    // are written onto each kept flight.
    private List<FlightModel> filterFlightsByDate(List<FlightModel> fs) {
        String[] flightCodeParts = (String[]) mSearchQuery.getTag();

        // The date is used here to filter all the results from a full day (00:00 to 23:59).
        List<FlightModel> filteredList = new ArrayList<>();

        for (final FlightModel flight : fs) {
            // Read once per flight; a flight that is neither a Perth arrival nor a Perth departure
            // is dropped in both modes.
            boolean arrivalsMode = isArrivalsSelected();
            boolean wantArrival = arrivalsMode && flight.isPerthArrival();
            boolean wantDeparture = !arrivalsMode && flight.isPerthDeparture();

            if (!wantArrival && !wantDeparture) {
                continue;
            }

            Calendar scheduledTime = flight.perthScheduledTime();

            int flightYear = scheduledTime.get(Calendar.YEAR);
            int flightMonth = scheduledTime.get(Calendar.MONTH);
            int flightDay = scheduledTime.get(Calendar.DAY_OF_MONTH);

            // Calendar.MONTH is zero-based, matching the month field set by the date picker and in
            // onCreate, so both sides compare on the same scale.
            if (flightYear == year && flightMonth == month && flightDay == day) {
                // The airline is looked up from the typed carrier code, so every kept flight shows
                // the searched code and not the one the client returned.
                flight.airline = searchRepository.getAirlineByIataCode(flightCodeParts[0]);
                flight.flightNumber = flightCodeParts[1];
                filteredList.add(flight);
            }
        }
        return filteredList;
    }

    // Tags the entry with the first airport whose IATA code matches exactly. With no match the
    // entry stays untagged and is tried again on the next refresh.
    private static void matchAirportTag(String airportCode, Map<String, Object> searchItem, List<AirportModel> airports) throws Exception {
        for (AirportModel airport : airports) {
            if (airport.iataCode.equals(airportCode)) {
                searchItem.put("tag", airport);
                break;
            }
        }
    }

    // Saves the offered flight code to recent searches and slides the panels in, then searches
    // using the field's current tag.
    private void onFlightCodeSearchClick(View ignored) {
        submitFlightCodeSearch();
        runCurrentSearch();
    }

    // Ignores the tap while the fragment is detached, while a screen transition runs, or when that
    // direction is already selected. Otherwise both tabs are updated and the search runs again for
    // the new direction.
    private void onDirectionClick(View v) {
        boolean arrivals = v == mArrivals;
        if (!isAdded() || isTransitioning() ||
                arrivals == isArrivalsSelected()) {
            return;
        }

        setArrivalsSelected(arrivals);
        setTabSelected(mDepartures, !arrivals);
        setTabSelected(mArrivals, arrivals);
        runCurrentSearch();
    }

    // Keeps the picker's zero-based month as it is, updates the label and searches again.
    private void onDateSelected(DatePicker ignored, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        updateDateText();
        runCurrentSearch();
    }

    // The dialog opens on the current date fields and uses CalendarUtil.now() as the earliest date
    // it accepts.
    private void showDatePicker(View ignored) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                getContext(), this::onDateSelected, year, month, day);
        datePickerDialog.getDatePicker().setMinDate(CalendarUtil.now().getTimeInMillis());
        datePickerDialog.show();
    }

    // The navigating flag is set before anything else, so a second tap during navigation is
    // ignored; it is not cleared here.
    private void onResultClick(AdapterView<?> listView, View ignored1, int position, long ignored2) {
        if (!isNavigating()) {
            setNavigating(true);
            if (listener != null) {
                setKeyboardVisible(false);
                FlightModel flight = (FlightModel) listView.getAdapter().getItem(position);

                // The chosen flight is stored in the same map shape as the other flight code
                // entries, so refreshSuggestions can rebuild it.
                Map<String, Object> recentSearch = new HashMap<>();
                recentSearch.put("type", "type_flight_code");
                recentSearch.put("carrier", flight.airline.iataCode);
                recentSearch.put("flightNumber", flight.flightNumber);
                recentSearch.put("tag", new String[] {flight.airline.iataCode, flight.flightNumber});

                RecentSearches.getInstance().addSearch(recentSearch);
                listener.onFlightSelected(flight);
            }
        }
    }

    // Sorts a flight with no Perth scheduled time first; when the first flight has none, -1 is
    // returned whatever the second holds. Otherwise the millisecond difference orders earlier
    // flights first.
    private static int compareScheduledTime(FlightModel f1, FlightModel f2) {
        Calendar t1 = f1.perthScheduledTime();
        if (t1 == null) {
            return -1;
        }
        Calendar t2 = f2.perthScheduledTime();
        if (t2 == null) {
            return 1;
        }
        return (int) (t1.getTimeInMillis() - t2.getTimeInMillis());
    }

    // Sorts the list in place, swaps in a new adapter, ends loading, calls popScreen and fades the
    // list and empty view in.
    private void showResults(List<FlightModel> results) throws Exception {
        // UI work done on main thread.
        Collections.sort(results, FlightSearchFragment::compareScheduledTime);
        mSearchResults.setAdapter(new FlightAdapter(getActivity(), results, false));

        setLoading(false);
        popScreen();

        animateResults(true, null);
    }

    /**
     * The failed search's message replaces the old results, and loading ends.
     */
    private void onSearchError(ModelBase query, Throwable t) throws Exception {
        // The query is null for flight code searches, so only route searches log an airport here.
        Log.e("FlightSearchFragment", "Error retrieving flights from " + query, t);
        Toast.makeText(getContext(), R.string.flight_search_error, Toast.LENGTH_LONG).show();
        // An empty list puts the empty view in place of the old rows and runs the same
        // end-of-loading steps as a success.
        showResults(new ArrayList<>());
    }

    // queryTag is the tag captured when the search was posted, but the check below reads the
    // field's live tag. Clearing the field before this runs therefore cancels the search.
    private void runSearch(Object queryTag) {

        if (mSearchQuery.getTag() == null) {
            // No search selected, ignore; the loading state that runCurrentSearch set ends.
            setLoading(false);
            return;
        }

        Observable<List<FlightModel>> flightsSingle = null;
        // Only route searches carry a ModelBase. A flight code search keeps query null, and it
        // reaches onSearchError that way.
        ModelBase query = queryTag instanceof String[] ? null : (ModelBase) queryTag;

        if (queryTag instanceof String[]) {
            setKeyboardVisible(false);
            // Making the field non-focusable makes the text watcher return early, so the
            // upper-casing below starts no new lookup.
            mSearchQuery.setFocusable(false);
            mSearchQuery.setText(mSearchQuery.getText().toString().toUpperCase(CalendarUtil.getLocale()));

            String[] codeTags = ((String[]) queryTag);

             // Asks for the code's flights in both directions for the day, with the month sent
             // one-based, waits for both answers and merges them. It then keeps only those
             // matching the selected direction and date.
             flightsSingle = Observable.zip(
                            flightStatsClient.getScheduledFlights(codeTags[0], codeTags[1], false, year, month + 1, day),
                            flightStatsClient.getScheduledFlights(codeTags[0], codeTags[1], true,  year, month + 1, day),
                            (ds, as) -> mergeFlights(ds, as))
                    .map(this::filterFlightsByDate);

        } else if (query instanceof AirportModel) {

            // Perth is always one end of the route. With arrivals selected and airport SYD, the
            // request is SYD to PER, otherwise PER to SYD.
            boolean wantArrivals = this.isArrivalsSelected();
            AirportModel airport = (AirportModel) query;

            String departure = wantArrivals ? airport.iataCode : "PER";
            String arrival   = wantArrivals ? "PER" : airport.iataCode;

            flightsSingle = flightStatsClient.getRouteScheduledFlights(departure, arrival, wantArrivals, year, month + 1, day);

        }

        // A tag that is neither a String[] nor an AirportModel builds no request, so nothing is
        // subscribed.
        if (flightsSingle != null) {
            // Disposing the earlier request stops its late answer from replacing these results.
            if (searchDisposable != null) {
                searchDisposable.dispose();
            }

            // Copied to a final local so the error lambda can capture it.
            final ModelBase finalQuery = query;

            searchDisposable = flightsSingle
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::showResults, e -> onSearchError(finalQuery, e));
        }
    }

    // Handles the keyboard's search key and consumes it. Other editor actions return false and
    // fall through to the field.
    private boolean onSearchAction(TextView ignored, int actionId, KeyEvent ignored2) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (mSearchQuery.getTag() == null) {
                Toast.makeText(getContext(), R.string.flight_search_select_item, Toast.LENGTH_LONG).show();
            } else {
                if (mSearchQuery.getTag() instanceof String[]) {
                    // submitFlightCodeSearch reads the flight code row's tag, set by the text
                    // watcher when the typed text split into a code.
                    submitFlightCodeSearch();
                }
                runCurrentSearch();
            }
            return true;
        }

        return false;
    }

    // Posted from onSuggestionClick, so the tag is checked only after the click handling has
    // finished.
    private void searchIfTagged() {
        if (mSearchQuery.getTag() != null) {
            runCurrentSearch();
        }
    }

    // Reads the item from the field's own adapter and saves it to recent searches with the same
    // keys refreshSuggestions expects. It then locks the field, stores the item as the query tag,
    // slides both panels in and posts a search.
    private void onSuggestionClick(AdapterView<?> result, View ignored1, int i, long ignored2) {
        setKeyboardVisible(false);
        Object selectedTag = mSearchQuery.getAdapter().getItem(i);

        if (selectedTag instanceof AirportModel) {
            AirportModel airport = (AirportModel) selectedTag;

            Map<String, Object> recentSearch = new HashMap<>();
            recentSearch.put("type", "type_airport");
            recentSearch.put("airport", airport.iataCode);
            recentSearch.put("tag", airport);

            RecentSearches.getInstance().addSearch(recentSearch);
        }
        else if (selectedTag instanceof String[]) {
            String[] flightCode = (String[]) selectedTag;

            Map<String, Object> recentSearch = new HashMap<>();
            recentSearch.put("type", "type_flight_code");
            recentSearch.put("carrier", flightCode[0]);
            recentSearch.put("flightNumber", flightCode[1]);
            recentSearch.put("tag", flightCode);

            RecentSearches.getInstance().addSearch(recentSearch);

            // Keep the text watcher from reacting while the flight code text is set.
            suppressTextChange = true;
            mSearchQuery.setText(String.format(CalendarUtil.getLocale(), "%s%s", flightCode[0].toUpperCase(CalendarUtil.getLocale()), flightCode[1]));
            suppressTextChange = false;
        }

        // A non-focusable field stops the text watcher and the touch dropdown until the text is
        // cleared.
        mSearchQuery.setFocusable(false);
        mSearchQuery.setSelection(0);
        // The tag is set after the text, so no text change handling sees the new query.
        mSearchQuery.setTag(selectedTag);
        adButtonsAnimator = animateSlide(mAdButtons, adButtonsAnimator, false, true);
        dateAnimator = animateSlide(mDateLayoutWrap, dateAnimator, true, true);

        handler.post(this::searchIfTagged);
    }

    // Runs only after the results have faded out, so the list empties without a visible jump.
    private void clearResults() {
        mSearchResults.setAdapter(null);
        setKeyboardVisible(true);
    }

    // Undoes a chosen query: the tag is cleared, any running search is dropped and the field is
    // made editable again. The panels slide back out in the directions they were first hidden in,
    // date to the left and ad buttons to the right.
    private void onClearText(ClearableFontAutoCompleteTextView view) {
        mSearchQuery.setTag(null);

        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        mFlightCodeSearchWrap.setVisibility(View.GONE);

        animateResults(false, this::clearResults);
        dateAnimator = animateSlide(mDateLayoutWrap, dateAnimator, true, false);
        adButtonsAnimator = animateSlide(mAdButtons, adButtonsAnimator, false, false);
    }

    // Opens the dropdown only while the field is editable. Returning false leaves normal touch
    // handling to the field.
    private boolean onSearchTouch(View ignored1, MotionEvent ignored2) {
        if (mSearchQuery.isFocusable()) {
            mSearchQuery.showDropDown();
        }
        return false;
    }

    // Builds the fragment with no arguments; its date defaults and repository are set in onCreate.
    public static FlightSearchFragment newInstance() {
        return new FlightSearchFragment();
    }

    // The tag is captured now, and runSearch is posted so loading shows before the request is
    // built.
    private void runCurrentSearch() {
        Object thingToSearch = mSearchQuery.getTag();
        mFlightCodeSearchWrap.setVisibility(View.GONE);
        setLoading(true);
        handler.post(() -> runSearch(thingToSearch));
    }

    // Precondition: the flight code row's tag holds a two-element carrier and number array. A null
    // tag there fails on the first index.
    private void submitFlightCodeSearch() {
        adButtonsAnimator = animateSlide(mAdButtons, adButtonsAnimator, false, true);
        dateAnimator = animateSlide(mDateLayoutWrap, dateAnimator, true, true);

        Map<String, Object> recentSearch = new HashMap<>();
        String[] flightCode = (String[]) mFlightCodeSearch.getTag();
        recentSearch.put("type", "type_flight_code");
        recentSearch.put("carrier", flightCode[0]);
        recentSearch.put("flightNumber", flightCode[1]);
        recentSearch.put("tag", flightCode);
        RecentSearches.getInstance().addSearch(recentSearch);
    }

    // Formats as day/month/year with two-digit day and month. Day 5 with month 2 becomes 05/03
    // followed by the year.
    private void updateDateText() {
        mDateView.setText(String.format(CalendarUtil.getLocale(),
                "%02d/%02d/%d",
                day, month + 1, year));
    }

    // Focuses the search field, asks for the keyboard, and wires the text watcher and the click,
    // clear, touch and editor action listeners.
    private void setupSearchField() {
        mSearchQuery.requestFocus();
        // Try to show the soft keyboard automatically.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        mSearchQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Covers text set from code while a suggestion is applied.
                if (suppressTextChange) {
                    return;
                }

                // Empty text brings the recent searches back as suggestions.
                if (s.length() == 0) {
                    refreshSuggestions();
                    return;
                }

                // Skips the dropdown's own completion, text below the filter threshold and a field
                // locked by a chosen query.
                if (mSearchQuery.isPerformingCompletion() || !mSearchQuery.enoughToFilter() || !mSearchQuery.isFocusable()) {
                    return;
                }

                String query = s.toString();
                // A text that is no flight code sets the tag to null, so no search can run until
                // an airport suggestion is picked.
                String[] flightCodeParts = FlightModel.flightCodeSplit(query);
                mSearchQuery.setTag(flightCodeParts);

                // Drops the lookup for an older prefix so its results cannot replace those for the
                // current text.
                if (suggestionDisposable != null && !suggestionDisposable.isDisposed()) {
                    suggestionDisposable.dispose();
                }

                if (flightCodeParts == null) {
                    mFlightCodeSearchWrap.setVisibility(View.GONE);

                    // Airport lookup runs on the io scheduler, is filtered and sorted there, and
                    // reaches the adapter on the main thread.
                    suggestionDisposable = searchRepository.searchAirports(query)
                            .map(airports -> filterSuggestions(query, airports))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(results -> showSuggestions(query, results), e -> logSuggestionError(e));
                } else {
                    // A flight code gets no suggestions; the dropdown is emptied and the flight
                    // code row is offered in its place.
                    SuggestionsAdapter suggestionsAdapter =
                            new SuggestionsAdapter(getActivity(), new ArrayList<>(), "");
                    mSearchQuery.setAdapter(suggestionsAdapter);
                    suggestionsAdapter.notifyDataSetChanged();

                    //When you start to type a flight code, you can hope for a flight result.
                    Object airline = searchRepository.getAirlineByIataCode(flightCodeParts[0]);
                    // Falls back to the words "flight code" when the carrier is unknown. The
                    // carrier and number are then shown joined, as in carrier QF with number 10.
                    mFlightCodeSearch.setText(String.format("Search for %s %s%s", airline == null ? "flight code" : airline, flightCodeParts[0], flightCodeParts[1]));
                    mFlightCodeSearch.setTag(new String[] { flightCodeParts[0], flightCodeParts[1]});
                    mFlightCodeSearchWrap.setVisibility(View.VISIBLE);

                    // Any running flight search is dropped, so its results cannot appear while a
                    // new code is being typed.
                    if (searchDisposable != null) {
                        searchDisposable.dispose();
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Removes Perth itself and any airport with a negative score for the query, then sorts
            // by the query's comparator. The list passed in is changed in place and returned.
            private static List filterSuggestions(String query, List airports) throws Exception {
                for (Iterator<AirportModel> it = airports.iterator(); it.hasNext(); ) {
                    AirportModel airport = it.next();
                    if (airport.isPerthAirport() || airport.getSearchResultScore(query) < 0) {
                        it.remove();
                    }
                }
                Collections.sort(airports, ModelBase.getComparator(query));
                return airports;
            }

            private static void logSuggestionError(Throwable e) throws Exception {
                Log.e("FlightSearchFragment", "Error setting suggestions adapter.", e);
            }

            // Replaces the adapter so the dropdown lists the filtered airports for this query.
            private void showSuggestions(String query, List airports) throws Exception {
                // UI work done on main thread.
                SuggestionsAdapter suggestionsAdapter =
                        new SuggestionsAdapter(getActivity(), airports, query);
                mSearchQuery.setAdapter(suggestionsAdapter);
                suggestionsAdapter.notifyDataSetChanged();
            }
        });

        mSearchQuery.setOnItemClickListener(this::onSuggestionClick);

        mSearchQuery.setOnClearTextListener(this::onClearText);

        mSearchQuery.setOnTouchListener(this::onSearchTouch);

        mSearchQuery.setOnEditorActionListener(this::onSearchAction);

        // Start with an empty suggestions adapter.
        mSearchQuery.setAdapter(new SuggestionsAdapter(getActivity(), new ArrayList<>(), ""));
    }

    // Uses the search field both as the view to show the keyboard for and as the source of the
    // window token to hide it.
    private void setKeyboardVisible(boolean visible) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (visible) {
            imm.showSoftInput(mSearchQuery, 0);
        } else {
            imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
        }
    }

    // Joins both direction lists and keeps one flight per firebaseKey string. When two flights
    // share a key, the one kept depends on HashSet iteration order, which is not fixed.
    private List<FlightModel> mergeFlights(List<FlightModel> departures, List<FlightModel> arrivals) {
        final Set<FlightModel> allFlights = new HashSet<>();
        allFlights.addAll(departures);
        allFlights.addAll(arrivals);

        // Now create a map of all the flights from the combined set using the key.
        final Map<String, FlightModel> keyToFlightMap = new HashMap<>();
        for (FlightModel flight : allFlights) {
            keyToFlightMap.put(flight.firebaseKey().stringKey(), flight);
        }

        // Return the values of the above map collection, this is the merged list.
        final Collection<FlightModel> mergeCollection = keyToFlightMap.values();
        // HashMap's values view is returned as a List when it is one, otherwise copied into a new
        // ArrayList.
        return mergeCollection instanceof List
                ? (List<FlightModel>) mergeCollection
                : new ArrayList<>(mergeCollection);
    }

    // Takes the client from the App and defaults the search date to today on the device's
    // calendar.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchRepository = ((App) getActivity().getApplication()).getClient();

        Calendar calendar = Calendar.getInstance();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    // Binds the views, sets the search and clear icons, draws the date and tabs and wires every
    // listener. It then loads recent searches as the first suggestions.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_flight_search, container, false);
        ButterKnife.bind(this, fragment);

        mSearchQuery.setCompoundDrawablesWithIntrinsicBounds(
                VectorDrawableCompat.create(getResources(), R.drawable.ic_search, null),
                null,
                VectorDrawableCompat.create(getResources(), R.drawable.ic_cross, null),
                null);
        mSearchQuery.initialize();

        updateDateText();
        setupSearchField();

        mFlightCodeSearchWrap.setOnClickListener(this::onFlightCodeSearchClick);

        setTabSelected(mDepartures, !isArrivalsSelected());
        setTabSelected(mArrivals, isArrivalsSelected());

        // Hide the animatable view stuff initially.
        // These must be done *after* initializing all layout to ensure the correct end positions!
        fragment.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Widths are zero until layout, so the off-screen positions are set on the first
            // layout pass.
            @Override
            public void onGlobalLayout() {
                mAdButtons.setX(mAdButtons.getWidth());
                mAdButtons.setVisibility(View.GONE);
                mDateLayoutWrap.setX(-mDateLayoutWrap.getWidth());
                mDateLayoutWrap.setVisibility(View.GONE);
                // Removing the listener keeps later layouts from pushing the panels back off
                // screen after they have slid in.
                fragment.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mDepartures.setOnClickListener(this::onDirectionClick);
        mArrivals.setOnClickListener(this::onDirectionClick);

        mDateLayout.setOnClickListener(this::showDatePicker);

        mSearchResults.setEmptyView(mEmptyView);
        mSearchResults.setOnItemClickListener(this::onResultClick);

        refreshSuggestions();

        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setKeyboardVisible(false);
        // An airport lookup still running ends here, so it cannot touch the destroyed view.
        if (suggestionDisposable != null) {
            // suggestionDisposable is not cleared, so a later dispose call on it changes nothing.
            suggestionDisposable.dispose();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener null, result taps save nothing and navigate nowhere, though the
        // navigating flag is still set.
        listener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        if (!disposables.isDisposed()) {
            disposables.clear();
        }
    }

    @Override
    public ThemeStyle getScreenInfo() {
        return new ThemeStyle(
                getContext(),
                getString(R.string.flight_search),
                R.color.white,
                R.color.black,
                R.color.appAccent2Color);
    }

    /**
     * @param glide true to fade the results in, false to fade them out.
     * @param runWhenDone Callback to run once the animation has ended.
     */
    protected void animateResults(boolean glide, Runnable runWhenDone) {
        // The list view's tag holds the running fade set. Listeners are removed before the cancel,
        // because the cancelled set would otherwise call onAnimationEnd and run its callback, such
        // as clearResults.
        Animator currentAnimator = (Animator) mSearchResults.getTag();
        if (currentAnimator != null) {
            currentAnimator.removeAllListeners();
            currentAnimator.cancel();
        }

        // With the view gone nothing is animated and runWhenDone never runs.
        if (getView() == null) {
            return;
        }

        ObjectAnimator listAnim = ObjectAnimator.ofFloat(mSearchResults, View.ALPHA, glide ? 1 : 0);
        ObjectAnimator emptyViewAnim = ObjectAnimator.ofFloat(mEmptyView, View.ALPHA, glide ? 1 : 0);

        final AnimatorSet animatorSet = new AnimatorSet();
        // Stored so the next call can cancel this set.
        mSearchResults.setTag(animatorSet);
        animatorSet.play(listAnim).with(emptyViewAnim);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (runWhenDone != null) {
                    runWhenDone.run();
                }
            }
        });

        animatorSet.setDuration(600).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            listener = ((ScreenProvider) context).flightSearchScreen();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FlightSearchFragment.Listener");
        }
    }

    // Callback for a chosen result. It is called after the flight has been saved to recent
    // searches and the keyboard hidden.
    public interface Listener {

        /**
         * Called when a flight is selected from the search results.
         * @param flight the selected flight
         */
        void onFlightSelected(FlightModel flight);
    }

}

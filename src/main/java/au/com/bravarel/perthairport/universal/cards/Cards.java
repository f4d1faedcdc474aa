/*
 * Builds the ordered list of card definitions for the home feed from an Options snapshot of
 * location, flights, offers, parking bookings and flags. getCards sorts flights by scheduled Perth
 * time and gives each pending flight its own cards. Only the first flight handled, pending or else
 * recently completed, also gets the parking prompt, traffic and parking location cards and its
 * matching retail offers. Two lists pass through the helpers: active cards and completed-flight
 * cards, which are appended last. The helpers return integer indexes that set where later inserts
 * land. The result is checked for duplicate hashes before it is returned.
 */
package au.com.bravarel.perthairport.universal.cards;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.LocationConstants;
import au.com.bravarel.perthairport.universal.ParkingBookingModel;
import au.com.bravarel.perthairport.universal.RetailOfferFilter;

import app.util.CalendarUtil;
import app.util.GeneralUtil;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Cards {

    /**
     * Card type codes stored in CardDef.cardType and returned by each CardInfoBase subclass's
     * getType; the order of cards comes from the build steps in getCards, not from these values.
     */
    public static final int kTimeToGo = 1;
    public static final int kFlight = 2;
    public static final int kWeather = 4;
    public static final int kTraffic = 5;
    public static final int kParkingPrompt = 6;
    public static final int kParkingBooking = 7;
    public static final int kParkingLocation = 8;
    public static final int kNoFlights = 9;
    public static final int kError = 10;
    public static final int kDateSeparator = 11;
    public static final int kRetailOffer = 12;
    public static final int kBlankSeparator = 13;

    // After this distance to airport (metres), don't use this card
    private static final int kTrafficDistanceThreshold = 500000;

    // Show parking location if within this distance to the airport
    private static final int kParkingLocationDistanceThreshold = 2000;

    /**
     * Multiplying a millisecond count by this gives fractional minutes, e.g. 90,000 ms × 1/60,000
     * = 1.5 minutes.
     */
    private static final double kMillisToMins = 1d / ( 60d * 1000d );

    /**
     * Inputs to getCards. flights is copied into a new list and parkingBookings is iterated, so
     * both must be non-null. A null location makes the distance NaN, and every NaN comparison is
     * false, so no card is added for being near the airport.
     */
    public static class Options {
        public Location location;
        public Collection<FlightModel> flights;
        public Collection<RetailOfferCardInfo> retailOffers;
        public Collection<ParkingBookingModel> parkingBookings;
        public boolean withError;
        public boolean hasParkingLocation;
    }


    /**
     * Returns the list size taken before this flight's date separator and flight card were
     * appended, so the caller knows where this flight's cards begin.
     */
    private static int addCompletedFlightCards( List<CardDef> cards, FlightModel flight ) {
        FlightModel.FirebaseKey key = flight.firebaseKey();
        int completedStartIndex = cards.size();
        addDateSeparator( cards, flight );
        cards.add( new CardDef( kFlight, key ));
        return completedStartIndex;
    }


    /**
     * A separator is added only if none with this flight's key is already in the list, so a flight
     * never gets two separators in the same list.
     */
    private static void addDateSeparator( List<CardDef> cards, FlightModel flight ) {
        if ( !Iterables.tryFind( cards, c -> c.cardType == kDateSeparator && c.firebaseKey.equals( flight.firebaseKey() )).isPresent() ) {
            cards.add( new CardDef( kDateSeparator, flight.firebaseKey() ));
        }
    }

    /**
     * Keeps bookings whose exit is later than 24 hours ago, sorted by entry date ascending.
     * Bookings not yet entered are appended to the active cards, and ones already entered go to
     * the completed cards. For example, a booking entered three days ago and exited ten hours ago
     * lands in the completed list, while one that exited thirty hours ago is dropped.
     */
    private static void addParkingBookingCards( List<CardDef> cards, List<CardDef> completedCards, Collection<ParkingBookingModel> parkingBookings ) {
        Calendar cutoff = CalendarUtil.now();
        cutoff.add( Calendar.HOUR, -24 );
        ImmutableList<ParkingBookingModel> sorted = FluentIterable.from( Collections2.filter( parkingBookings, b -> b.exitDate.after( cutoff )))
                .toSortedList(( b1, b2 ) -> b1.entryDate.compareTo( b2.entryDate ));
        cards.addAll( FluentIterable.from( sorted ).filter( b -> b.entryDate.after( CalendarUtil.now() )).transform( b -> new CardDef( kParkingBooking, b.bookingReference )).toList() );
        completedCards.addAll( FluentIterable.from( sorted ).filter( b -> b.entryDate.before( CalendarUtil.now() )).transform( b -> new CardDef( kParkingBooking, b.bookingReference )).toList() );
    }


    /**
     * Returns the index just after the flight card, so the weather card appended next sits after
     * that index. Anything the caller inserts at the index therefore lands between the flight and
     * its weather.
     */
    private static int addPendingFlightCards( List<CardDef> cards, FlightModel flight ) {
        FlightModel.FirebaseKey key = flight.firebaseKey();
        Calendar now = CalendarUtil.now();
        Calendar perthScheduledTime = flight.perthScheduledTime();
        Calendar mostCurrentTime = flight.mostCurrentPerthTime();
        // If flight time within 24 hours (or less), add time to go
        if (( !containsCardType( kTimeToGo, cards )) && ( mostCurrentTime != null ) && CalendarUtil.isWithinNextHours( mostCurrentTime, 24 )) {
            cards.add( new CardDef( kTimeToGo, key ));
        }
        else {
            addDateSeparator( cards, flight );
        }
        cards.add( new CardDef( kFlight, key ));
        int nextStartIndex = cards.size();
        // If a flight 24 hours (or less) from now (ie. departure) add weather
        if (( perthScheduledTime != null ) && CalendarUtil.isWithinHoursAfter( perthScheduledTime, now, 24 )) {
            cards.add( new CardDef( kWeather, key ));
        }
        return nextStartIndex;
    }

    /**
     * Offers already shown for another flight are removed first and the rest are recorded in
     * addedOffers, so the final pass in getCards does not repeat them. Each offer is inserted at
     * the next position, which keeps the filter's order.
     */
    private static void addRetailOfferCards( Collection<RetailOfferCardInfo> offers, Collection<RetailOfferCardInfo> addedOffers, List<CardDef> cards, FlightModel flight, int insertPosition ) {
        Collection<RetailOfferCardInfo> myRetailOffers = RetailOfferFilter.offersForUser( offers, flight );
        myRetailOffers.removeAll( addedOffers );
        addedOffers.addAll( myRetailOffers );
        for ( RetailOfferCardInfo retailOffer : myRetailOffers ) {
            cards.add( insertPosition, new CardDef( kRetailOffer, retailOffer.uid ));
            insertPosition++;
        }
    }

    /**
     * Adds the one-per-feed cards for the first flight getCards handles. It returns the index
     * after any newly inserted parking prompt but before the traffic card, so retail offers go
     * after the prompt and ahead of traffic.
     */
    private static int addUniqueCards( List<CardDef> cards, List<CardDef> completedFlightCards, FlightModel nextFlight, int nextStartIndex, double distanceFromAirport, Options options ) {
        FlightModel.FirebaseKey key = nextFlight.firebaseKey();
        Calendar now = CalendarUtil.now();
        Calendar nextFlightTime = nextFlight.perthScheduledTime();
        Calendar mostCurrentTime = nextFlight.mostCurrentPerthTime();
        // Traffic is judged on GeneralUtil.max of the scheduled and current times, and only when
        // both are known.
        Calendar mostCurrentFlightTime = (( nextFlightTime == null ) || ( mostCurrentTime == null ))
                ? null
                : GeneralUtil.max( nextFlightTime, mostCurrentTime );

        // The combined list holds the same CardDef objects, so a card found here and rekeyed below
        // is changed in whichever real list holds it.
        List<CardDef> allCards = new ArrayList<>( cards );
        allCards.addAll( completedFlightCards );

        // Parking Prompt
        Optional<CardDef> parkingPrompt = Iterables.tryFind( allCards, c -> c.cardType == kParkingPrompt );
        // A prompt needs a departure that is still ahead but outside the next 3 hours and has no
        // matching parking booking. For example, a departure 2 hours away gets no prompt.
        boolean showParkingPrompt = !key.arrival
                && ( nextFlightTime != null ) && CalendarUtil.isAfter( nextFlightTime, now )
                && !CalendarUtil.isWithinHoursAfter( nextFlightTime, now, 3 )
                && !hasParkingBooking( nextFlight, options.parkingBookings );

        if ( showParkingPrompt ) {
            if ( parkingPrompt.isPresent() ) {
                // An existing prompt is moved onto this flight instead of being added a second
                // time.
                parkingPrompt.get().firebaseKey = key;
            }
            else {
                // Incrementing the index keeps the later inserts after the prompt.
                cards.add( nextStartIndex, new CardDef( kParkingPrompt, key ));
                nextStartIndex++;
            }
        }

        // Traffic
        Optional<CardDef> traffic = Iterables.tryFind( allCards, c -> c.cardType == kTraffic );
        // The traffic card is used only within 500 km of the airport. A NaN distance fails this
        // test.
        boolean showTraffic = ( distanceFromAirport < kTrafficDistanceThreshold )
                && ( mostCurrentFlightTime != null ) && CalendarUtil.isAfter( mostCurrentFlightTime, now );

        // The traffic card is not counted in the returned index
        int parkingLocationIndex = nextStartIndex;
        if ( traffic.isPresent() ) {
            // Ensure the traffic card key is set
            if ( showTraffic && ( traffic.get().firebaseKey == null )) {
                traffic.get().firebaseKey = key;
            }
        }
        else if ( showTraffic ) {
            cards.add( parkingLocationIndex, new CardDef( kTraffic, key ));
            parkingLocationIndex++;
        }

        // Parking Location
        if ( !containsCardType( kParkingLocation, allCards )) {

            if ( options.hasParkingLocation ) {
                // When a parking location is set, its card joins the completed history at the end
                // of the feed. Otherwise it is shown among the active cards only within 2 km of
                // the airport.
                completedFlightCards.add( new CardDef( kParkingLocation ));
            }
            else if ( distanceFromAirport < kParkingLocationDistanceThreshold ) {
                // Inserted after any traffic card inserted just above.
                cards.add( parkingLocationIndex, new CardDef( kParkingLocation ));
            }
        }

        return nextStartIndex;
    }

    @SuppressWarnings("UseSparseArrays")
    static void checkCards( List<CardDef> cards ) {
        Set<Integer> seenCards = new HashSet<>();
        for ( CardDef card : cards ) {
            Integer cardHash = card.hashCode();
            if ( seenCards.contains( cardHash )) {
                throw new InvalidCardsException( String.format( "Duplicate card found: %s", card.toString() ));
            }
            seenCards.add( cardHash );
        }
    }


    private static boolean containsCardType( int cardType, List<CardDef> cards ) {
        return Iterables.tryFind( cards, c -> c.cardType == cardType ).isPresent();
    }

    /**
     * Looks in both the active list and the completed list.
     */
    private static boolean containsCardType( int cardType, List<CardDef> activeCards, List<CardDef> completedFlightCards ) {
        return containsCardType( cardType, activeCards ) || containsCardType( cardType, completedFlightCards );
    }

    /**
     * Great-circle distance in metres by the haversine formula, with a mean Earth radius of 6,371
     * km. For example, a 0.01° latitude difference at the same longitude gives about 1,112 m.
     * Either location being null yields NaN.
     */
    private static double distance( Location loc1, Location loc2 ) {
        if (( loc1 == null ) || ( loc2 == null )) {
            return Double.NaN;
        }
        // Haversine formula
        int R = 6371000; // metres
        double φ1 = Math.toRadians( loc1.latitude );
        double φ2 = Math.toRadians( loc2.latitude );
        double Δφ = Math.toRadians( loc2.latitude - loc1.latitude );
        double Δλ = Math.toRadians( loc2.longitude - loc1.longitude );
        double a = Math.sin( Δφ / 2 ) * Math.sin( Δφ / 2 ) + Math.cos( φ1 ) * Math.cos( φ2 ) * Math.sin( Δλ / 2 ) * Math.sin( Δλ / 2 );
        double c = 2 * Math.atan2( Math.sqrt( a ), Math.sqrt( 1 - a ));
        //noinspection UnnecessaryLocalVariable
        double d = R * c;
        return d;
    }

    /**
     * Order of the result: an optional error or no-flights card, pending flight groups, remaining
     * offers, fallback traffic and parking cards, upcoming parking bookings, then the completed
     * history.
     */
    public static List<CardDef> getCards( Options options ) {

        List<CardDef> cards = new ArrayList<>();
        List<CardDef> completedFlightCards = new ArrayList<>();
        double distanceFromAirport = distance( options.location, LocationConstants.kPerthAirport );

        // Make sure flights are in scheduled time order
        List<FlightModel> sortedFlights = new ArrayList<>( options.flights );
        Collections.sort( sortedFlights, ( f1, f2 ) -> {
            Calendar ar1 = f1.perthScheduledTime();
            Calendar ar2 = f2.perthScheduledTime();
            // A flight with no scheduled time sorts before every dated flight, and two undated
            // flights compare equal.
            return ( ar1 != null ) && ( ar2 != null ) ? ar1.compareTo( ar2 ) : ( ar1 != null ) ? 1 : ( ar2 != null ) ? -1 : 0;
        } );

        Set<RetailOfferCardInfo> addedRetailOffers = new HashSet<>();

        // Function to test if a flight is pending
        Predicate<FlightModel> isPendingFlight = flight -> {
            // With an arrival time, a flight is pending until that time passes, checked in the
            // arrival's own time zone. Without one, it is pending only while the departure time is
            // in the future.
            Calendar arrivalTime = flight.mostCurrentArrivalTime();
            return ( arrivalTime == null )
                    ? CalendarUtil.isInFuture( flight.mostCurrentDepartureTime() )
                    : CalendarUtil.isAfter( arrivalTime, CalendarUtil.newCalendar( arrivalTime.getTimeZone() ));
        };

        // Function to test if a flight ended (or, without an arrival time, started) less than an hour ago
        Predicate<FlightModel> isRelevantCompletedFlight = flight -> Math.min(
                flight.mostCurrentArrivalTime() != null
                        ? -minutesUntilFlightEnds( flight )
                        : flight.mostCurrentDepartureTime() != null
                        ? minutesSinceFlightStarted( flight )
                        : 60,
                60
        ) < 60;

        // Add upcoming, soon to be upcoming and completed cards
        boolean seenNextFlight = false;
        // seenNextFlight is also read by the completed-flight loop, so completed flights get the
        // unique cards only when no flight is pending.
        for ( FlightModel nextFlight : Iterables.filter( sortedFlights, isPendingFlight )) {
            int nextStartIndex = addPendingFlightCards( cards, nextFlight );
            if ( !seenNextFlight ) {
                seenNextFlight = true;
                // The index returned here moves past any parking prompt, so this flight's offers
                // are inserted after it.
                nextStartIndex = addUniqueCards( cards, completedFlightCards, nextFlight, nextStartIndex, distanceFromAirport, options );
                addRetailOfferCards( options.retailOffers, addedRetailOffers, cards, nextFlight, nextStartIndex );
            }
        }
        // For example, a flight that arrived 45 minutes ago scores 45 and is kept, while one that
        // arrived 2 hours ago scores 120, is capped at 60 and is dropped.
        for ( FlightModel pastFlight : Iterables.filter( sortedFlights, flight -> !isPendingFlight.apply( flight ) && isRelevantCompletedFlight.apply( flight ))) {
            int nextStartIndex = addCompletedFlightCards( completedFlightCards, pastFlight );
            if ( !seenNextFlight ) {
                seenNextFlight = true;
                addUniqueCards( cards, completedFlightCards, pastFlight, nextStartIndex, distanceFromAirport, options );
            }
        }

        // Add the user's remaining retail offers
        Collection<RetailOfferCardInfo> myRetailOffers = RetailOfferFilter.offersForUser( options.retailOffers, options.flights );
        // Offers matching any flight that were not already placed next to the first flight go to
        // the end of the active cards.
        myRetailOffers.removeAll( addedRetailOffers );
        for ( RetailOfferCardInfo retailOffer : myRetailOffers ) {
            cards.add( new CardDef( kRetailOffer, retailOffer.uid ));
        }

        // Add traffic incidents for people coming or going soon
        if (( !containsCardType( kTraffic, cards, completedFlightCards )) && ( distanceFromAirport < kTrafficDistanceThreshold )) {
            // Fallback when no traffic card exists yet: a keyless traffic card is added if the
            // first pending flight is scheduled within the next 24 hours.
            FlightModel nextFlight = Iterables.getFirst( Iterables.filter( sortedFlights, isPendingFlight ), null );
            Calendar nextFlightTime = nextFlight != null ? nextFlight.perthScheduledTime() : null;
            if (( nextFlightTime != null ) && CalendarUtil.isWithinNextHours( nextFlightTime, 24 )) {
                cards.add( new CardDef( kTraffic ));
            }
        }

        // Parking Location
        if ( !containsCardType( kParkingLocation, cards, completedFlightCards )) {

            // Applies the same parking location rule as addUniqueCards, for feeds where no flight
            // reached that method.
            if ( options.hasParkingLocation ) {
                completedFlightCards.add( new CardDef( kParkingLocation ));
            }
            else if ( distanceFromAirport < kParkingLocationDistanceThreshold ) {
                cards.add( new CardDef( kParkingLocation ));
            }
        }

        // Parking Bookings
        addParkingBookingCards( cards, completedFlightCards, options.parkingBookings );

        // Error or No Flights
        CardDef noFlights;
        // Error and no-flights both go to position 0, ahead of any time-to-go card. With withError
        // set, the no-flights card is never added.
        if ( options.withError ) {
            noFlights = new CardDef( kError );
            cards.add( 0, noFlights );
        }
        else if ( !containsCardType( kFlight, cards, completedFlightCards )) {
            noFlights = new CardDef( kNoFlights );
            cards.add( 0, noFlights );
        }

        // Add the completed flights at the end
        if ( !completedFlightCards.isEmpty() ) {
            // Put a separator before flight history if the first history card isn't a date
            if ( completedFlightCards.get( 0 ).cardType != kDateSeparator ) {
                // For example, when the history starts with a parking location card instead of a
                // date separator, a blank separator goes before it.
                cards.add( new CardDef( kBlankSeparator ));
            }
            cards.addAll( completedFlightCards );
        }

        // Check for duplicates - should never happen
        checkCards( cards );
        return cards;
    }


    /**
     * Returns true as soon as one booking's entry date and the flight's scheduled time pass the
     * 24-hour isWithinHoursAfter check. Missing times never match, and an empty collection returns
     * false.
     */
    private static boolean hasParkingBooking( FlightModel nextFlight, Collection<ParkingBookingModel> parkingBookings ) {
        for ( ParkingBookingModel booking : parkingBookings ) {
            Calendar entryDate = booking.entryDate;
            Calendar departureTime = nextFlight.perthScheduledTime();
            if (( departureTime != null ) && ( entryDate != null ) && CalendarUtil.isWithinHoursAfter( departureTime, entryDate, 24 )) {
                return true;
            }
        }
        return false;
    }


    /**
     * Positive once the departure has passed. The caller must ensure the departure time is
     * non-null.
     */
    private static double minutesSinceFlightStarted( FlightModel flight ) {
        long now = CalendarUtil.now().getTimeInMillis();
        //noinspection ConstantConditions
        long millisSinceFlightStarted = now - flight.mostCurrentDepartureTime().getTimeInMillis();
        return millisSinceFlightStarted * kMillisToMins;
    }


    /**
     * Negative once the flight has arrived, e.g. an arrival 30 minutes ago gives -30. The caller
     * must ensure the arrival time is non-null.
     */
    private static double minutesUntilFlightEnds( FlightModel flight ) {
        long now = CalendarUtil.now().getTimeInMillis();
        //noinspection ConstantConditions
        long millisUntilFlightEnds = flight.mostCurrentArrivalTime().getTimeInMillis() - now;
        return millisUntilFlightEnds * kMillisToMins;
    }


    /**
     * Unchecked, so getCards callers need not declare it. checkCards throws it when it finds a
     * duplicate card.
     */
    public static class InvalidCardsException extends RuntimeException {
        public InvalidCardsException() {}
        public InvalidCardsException( String message ) {
            super( message );
        }
        public InvalidCardsException( String message, Throwable cause ) {
            super( message, cause );
        }
        public InvalidCardsException( Throwable cause ) {
            super( cause );
        }
    }
}

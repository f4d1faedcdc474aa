/*
 * Loads the parking bookings stored under the AuthPrefs user id in Firebase and exposes them as
 * RxJava observables. fetchBookings reads the node and hands each snapshot to parseBookings, which
 * keeps visible bookings whose entry is not in the past and sorts them by entry date.
 * getFirstBooking and getBookingForDate choose one booking from that list as an Optional.
 * getBookingAndLocation pairs that booking with a location from resolveEntranceLocation, which
 * tries the car park entrance, then the terminal drop-off, then a fixed drop-off.
 */
package app.airport;

import android.util.Log;
import android.util.Pair;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.universal.LocationConstants;
import au.com.bravarel.perthairport.universal.ParkingBookingModel;

import com.google.common.base.Optional;
import com.google.firebase.database.DataSnapshot;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.util.CalendarUtil;
import preferences.AuthPrefs;

public class ParkingBookingRepository {
    public static Observable<Optional<ParkingBookingModel>> getFirstBooking() {
        // The list is sorted by entry date, so element 0 is the earliest booking that is not yet
        // in the past.
        return fetchBookings().flatMap(bookings -> firstOrAbsent(bookings));
    }

    public static Observable<Optional<ParkingBookingModel>> getBookingForDate(Calendar date) {
        return fetchBookings().flatMap(bookings -> findBookingOnDate(date, bookings));
    }

    /**
     * With a date, the booking for that date is paired with its location. With no date but a
     * terminal, no booking is fetched and the pair's first value is null. With neither, the first
     * booking is used. Exceptions raised while building the chain go to Observable.error instead of
     * escaping.
     */
    public static Observable<Pair<ParkingBookingModel, Location>> getBookingAndLocation(Calendar date, String terminal) {
        // The resolver captures terminal, so every branch falls back to that terminal's drop-off
        // when a booking has no entrance location.
        Function<Optional, Location> locationResolver = booking -> resolveEntranceLocation(terminal, booking);
        try {
            if (date != null) {
                return getBookingForDate(date).flatMap(booking -> pairWithLocation(locationResolver, booking));
            }
            if (terminal != null) {
                // No booking is looked up here, so the resolver gets absent and the location comes
                // from the terminal, or from the fixed drop-off if that lookup gives null.
                return Observable.just(Pair.create(null, locationResolver.apply(Optional.absent())));
            }
            return getFirstBooking().flatMap(booking -> pairWithFallbackLocation(locationResolver, booking));
        } catch (Exception e) {
            return Observable.error(e);
        }
    }

    public static Observable<List<ParkingBookingModel>> fetchBookings() {
        // Each snapshot emitted by singleValue becomes one sorted booking list through
        // parseBookings.
        return DatabaseRx.singleValue(FirebaseHelper.getReference("users/%s/parking_bookings", AuthPrefs.getUserId())).flatMap(snapshot -> parseBookings(snapshot));
    }

    private static ObservableSource firstOrAbsent(List bookings) throws Exception {
        // Observable.just emits exactly one item, so an empty list still yields an absent value
        // rather than no value.
        return Observable.just(bookings.isEmpty() ? Optional.absent() : Optional.of((ParkingBookingModel) bookings.get(0)));
    }

    private static ObservableSource findBookingOnDate(Calendar date, List bookings) throws Exception {
        Iterator iterator = bookings.iterator();
        // null means the search is still running. The loop ends once a match or absent is
        // assigned.
        Optional result = null;
        // First booking whose entry date matches, or absent when none does
        while (true) {
            if (result == null) {
                if (iterator.hasNext()) {
                    ParkingBookingModel booking = (ParkingBookingModel) iterator.next();
                    // The list is sorted, so the earliest booking for which
                    // isWithinHoursBefore(entryDate, date, 6) holds is the one returned.
                    result = !CalendarUtil.isWithinHoursBefore(booking.entryDate, date, 6) ? null : Optional.of(booking);
                } else {
                    result = Optional.absent();
                }
            } else {
                return Observable.just(result);
            }
        }
    }

    private static Location resolveEntranceLocation(String terminal, Optional booking) throws Exception {
        // A booking whose car park code has no entrance location gives null here, which sends the
        // lookup on to the terminal.
        Location location = booking.isPresent() ? LocationConstants.getCarParkEntranceLocation(((ParkingBookingModel) booking.get()).carParkCode) : null;
        if (location == null) {
            location = LocationConstants.getTerminalDropOffLocation(terminal);
        }
        if (location == null) {
            // This is the last fallback, used when neither the car park nor the terminal lookup
            // gives a location.
            location = LocationConstants.kT3DropOff;
        }
        return location;
    }

    private static ObservableSource pairWithLocation(Function locationResolver, Optional booking) throws Exception {
        // An absent booking becomes a null first value, but the resolver still supplies a location
        // for the pair.
        return Observable.just(Pair.create(booking.isPresent() ? (ParkingBookingModel) booking.get() : null, (Location) locationResolver.apply(booking)));
    }

    private static ObservableSource pairWithFallbackLocation(Function locationResolver, Optional booking) throws Exception {
        // This builds the pair the same way as pairWithLocation.
        return Observable.just(Pair.create(booking.isPresent() ? (ParkingBookingModel) booking.get() : null, (Location) locationResolver.apply(booking)));
    }

    private static int compareByEntryDate(ParkingBookingModel first, ParkingBookingModel second) {
        return first.entryDate.compareTo(second.entryDate);
    }

    private static ObservableSource parseBookings(DataSnapshot snapshot) throws Exception {
        List<ParkingBookingModel> bookings = new ArrayList<>();
        for (DataSnapshot child : snapshot.getChildren()) {
            try {
                // getValue returns null when the field is missing, and unboxing that null throws.
                // The catch below then logs the error and skips only this child.
                if (!child.child("visible").getValue(Boolean.class).booleanValue()) {
                    continue;
                } else {
                    Calendar entryDate = CalendarUtil.now();
                    // Stored times are multiplied by 1000 to give milliseconds. For example, 60
                    // becomes 60000.
                    entryDate.setTimeInMillis(child.child("entry_date").getValue(Long.class).longValue() * 1000);
                    // A booking whose entry date is in the past is dropped before its other fields
                    // are read.
                    if (CalendarUtil.isInPast(entryDate)) {
                        continue;
                    } else {
                        Calendar exitDate = CalendarUtil.now();
                        exitDate.setTimeInMillis(child.child("exit_date").getValue(Long.class).longValue() * 1000);
                        ParkingBookingModel booking = new ParkingBookingModel();
                        // The child's key serves as the booking reference.
                        booking.bookingReference = child.getKey();
                        booking.vehicleRegistration = child.child("vehicle_registration").getValue(String.class);
                        booking.carParkCode = child.child("car_park_code").getValue(String.class);
                        booking.carParkName = child.child("car_park_name").getValue(String.class);
                        booking.entryDate = entryDate;
                        booking.exitDate = exitDate;
                        booking.terminal = child.child("terminal").getValue(String.class);
                        booking.price = child.child("price").getValue(String.class);
                        booking.barcode = child.child("barcode").getValue(String.class);
                        bookings.add(booking);
                    }
                }
            } catch (Exception e) {
                // A failure while reading one child drops only that booking, and the remaining
                // children still load.
                Log.e("ParkingHelper", "Error loading parking booking info.", e);
            }
        }
        // The sort is ascending by entry date, and both firstOrAbsent and findBookingOnDate rely
        // on this order.
        Collections.sort(bookings, (first, second) -> compareByEntryDate(first, second));
        return Observable.just(bookings);
    }
}

package app.airport;

import android.util.Log;
import android.util.Pair;

import au.com.bravarel.helpers.universal.Location;
import au.com.bravarel.perthairport.universal.LocationConstants;
import au.com.bravarel.perthairport.universal.ParkingBookingModel;

import com.google.common.base.Optional;

import ja.i_2;
import ja.l_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.util.CalendarUtil;
import oa.e_2;
import preferences.AuthPrefs;

public class ParkingBookingRepository {
    /**
     * fetchBookings sorts by entry date, so this is the earliest non-past visible booking. The
     * result is absent when there are none.
     */
    public static i_2<Optional<ParkingBookingModel>> getFirstBooking() {
        return fetchBookings().l(bookings -> firstOrAbsent(bookings));
    }

    public static i_2<Optional<ParkingBookingModel>> getBookingForDate(Calendar date) {
        return fetchBookings().l(bookings -> findBookingOnDate(date, bookings));
    }

    /**
     * With a date, the booking for that date is paired with its location. With no date but a
     * terminal, no booking is fetched and the pair's first value is null. With neither, the first
     * booking is used. Exceptions raised while building the chain go to i_2.i instead of escaping.
     */
    public static i_2<Pair<ParkingBookingModel, Location>> getBookingAndLocation(Calendar date, String terminal) {
        e_2<Optional, Location> locationResolver = booking -> resolveEntranceLocation(terminal, booking);
        try {
            if (date != null) {
                return getBookingForDate(date).l(booking -> pairWithLocation(locationResolver, booking));
            }
            if (terminal != null) {
                // The resolver gets absent here, so the location comes from the terminal drop-off
                // or else kT3DropOff.
                return i_2.r(Pair.create(null, (Location) locationResolver.apply(Optional.absent())));
            }
            return getFirstBooking().l(booking -> pairWithFallbackLocation(locationResolver, booking));
        } catch (Exception e) {
            return i_2.i(e);
        }
    }

    public static i_2<List<ParkingBookingModel>> fetchBookings() {
        // Bookings are read under the current user's id from AuthPrefs.
        return DatabaseRx.singleValue(FirebaseHelper.getReference("users/%s/parking_bookings", AuthPrefs.getUserId())).l(snapshot -> parseBookings(snapshot));
    }

    private static l_2 firstOrAbsent(List bookings) throws Exception {
        return i_2.r(bookings.isEmpty() ? Optional.absent() : Optional.of((ParkingBookingModel) bookings.get(0)));
    }

    /**
     * result stays null until a booking passes the 6-hour check or the list runs out. The list is
     * sorted, so the earliest matching entry date wins.
     */
    private static l_2 findBookingOnDate(Calendar date, List bookings) throws Exception {
        Iterator iterator = bookings.iterator();
        Optional result = null;
        // First booking whose entry date matches, or absent when none does
        while (true) {
            if (result == null) {
                if (iterator.hasNext()) {
                    ParkingBookingModel booking = (ParkingBookingModel) iterator.next();
                    result = !CalendarUtil.isWithinHoursBefore(booking.entryDate, date, 6) ? null : Optional.of(booking);
                } else {
                    result = Optional.absent();
                }
            } else {
                return i_2.r(result);
            }
        }
    }

    /**
     * Fallback order: the booking's car park entrance, then the terminal's drop-off, then
     * kT3DropOff.
     */
    private static Location resolveEntranceLocation(String terminal, Optional booking) throws Exception {
        Location location = booking.isPresent() ? LocationConstants.getCarParkEntranceLocation(((ParkingBookingModel) booking.get()).carParkCode) : null;
        if (location == null) {
            location = LocationConstants.getTerminalDropOffLocation(terminal);
        }
        if (location == null) {
            location = LocationConstants.kT3DropOff;
        }
        return location;
    }

    private static l_2 pairWithLocation(e_2 locationResolver, Optional booking) throws Exception {
        // A missing booking becomes null in the pair, but the resolver still receives the Optional
        // and supplies a location.
        return i_2.r(Pair.create(booking.isPresent() ? (ParkingBookingModel) booking.get() : null, (Location) locationResolver.apply(booking)));
    }

    private static l_2 pairWithFallbackLocation(e_2 locationResolver, Optional booking) throws Exception {
        return i_2.r(Pair.create(booking.isPresent() ? (ParkingBookingModel) booking.get() : null, (Location) locationResolver.apply(booking)));
    }

    private static int compareByEntryDate(ParkingBookingModel first, ParkingBookingModel second) {
        return first.entryDate.compareTo(second.entryDate);
    }

    /**
     * Hidden bookings and those whose entry date has passed are dropped. A child that throws while
     * being read is logged and skipped, so one bad record does not fail the whole list.
     */
    private static l_2 parseBookings(com.google.firebase.database.b_2 snapshot) throws Exception {
        List bookings = new ArrayList();
        for (com.google.firebase.database.b_2 child : snapshot.d()) {
            try {
                if (!child.b("visible").h(Boolean.class).booleanValue()) {
                    continue;
                } else {
                    Calendar entryDate = CalendarUtil.now();
                    // Stored times are in seconds, and the long multiply converts them to
                    // milliseconds: 90 becomes 90000.
                    entryDate.setTimeInMillis(child.b("entry_date").h(Long.class).longValue() * 1000);
                    if (CalendarUtil.isInPast(entryDate)) {
                        continue;
                    } else {
                        Calendar exitDate = CalendarUtil.now();
                        exitDate.setTimeInMillis(child.b("exit_date").h(Long.class).longValue() * 1000);
                        ParkingBookingModel booking = new ParkingBookingModel();
                        booking.bookingReference = child.e();
                        booking.vehicleRegistration = child.b("vehicle_registration").h(String.class);
                        booking.carParkCode = child.b("car_park_code").h(String.class);
                        booking.carParkName = child.b("car_park_name").h(String.class);
                        booking.entryDate = entryDate;
                        booking.exitDate = exitDate;
                        booking.terminal = child.b("terminal").h(String.class);
                        booking.price = child.b("price").h(String.class);
                        booking.barcode = child.b("barcode").h(String.class);
                        bookings.add(booking);
                    }
                }
            } catch (Exception e) {
                Log.e("ParkingHelper", "Error loading parking booking info.", e);
            }
        }
        // Ascending entry date; getFirstBooking and findBookingOnDate rely on this order.
        Collections.sort(bookings, (first, second) -> compareByEntryDate(first, second));
        return i_2.r(bookings);
    }
}

/*
 * Picks which retail offer cards to show, either for a geofence trigger or for a user's flights.
 * The user path first checks each offer's validity window. For targeted or use-in-advance offers
 * it then narrows the user's future flights by flight type, terminal and scheduling horizon, and
 * drops the offer if no flight is left. General offers pass only on the multi-flight path, and
 * results are sorted by RetailOfferCardInfo's own ordering.
 */
package au.com.bravarel.perthairport.universal;

import au.com.bravarel.perthairport.universal.cards.RetailOfferCardInfo;

import stream.ListStream;

import app.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class RetailOfferFilter
{
    /**
     * targetLocation must equal the geofence name exactly, case included; offers that are not
     * targeted or lack the geofence trigger flag are never returned.
     */
    public static List<RetailOfferCardInfo> offersForGeofenceTrigger(List<RetailOfferCardInfo> retailOfferCardInfos, String geofenceName)
    {
        return ListStream.of(retailOfferCardInfos)
            .filter(m -> m.targeted && m.targetGeofenceTrigger && m.targetLocation.equals(geofenceName))
            .toList();
    }

    /**
     * Single-flight entry point with general offers left out, so only targeted or use-in-advance
     * offers that fit this one flight come back.
     */
    public static List<RetailOfferCardInfo> offersForUser(Collection<RetailOfferCardInfo> retailOfferCardInfos, FlightModel flightModel)
    {
        return offersForUser(retailOfferCardInfos, Collections.singletonList(flightModel), false);
    }

    public static List<RetailOfferCardInfo> offersForUser(Collection<RetailOfferCardInfo> retailOfferCardInfos, Collection<FlightModel> flightModels)
    {
        return offersForUser(retailOfferCardInfos, flightModels, true);
    }

    private static List<RetailOfferCardInfo> offersForUser(Collection<RetailOfferCardInfo> retailOfferCardInfos, Collection<FlightModel> userFlights, boolean includeGeneralOffers)
    {
        List<RetailOfferCardInfo> userRetailOfferCardInfos = new ArrayList<>();

        for(RetailOfferCardInfo retailOfferCardInfo : retailOfferCardInfos)
        {
            // Read once per offer, so the time can move on slightly over a long list. Both
            // validity bounds below are inclusive, so an offer whose validTo equals this instant
            // is kept.
            Calendar now = CalendarUtil.now();

            // Hide offers with no valid from or to date specified
            if(retailOfferCardInfo.validFrom == null || retailOfferCardInfo.validTo == null)
                continue;

            // Hide expired or future offers
            if(retailOfferCardInfo.validFrom.longValue() > now.getTimeInMillis() || retailOfferCardInfo.validTo.longValue() < now.getTimeInMillis())
                continue;

            // Targeted and use-in-advance offers both need a matching future flight; every other
            // offer is a general offer and is handled by the else branch.
            if(retailOfferCardInfo.useInAdvance != null || retailOfferCardInfo.targeted)
            {
                // Hide offers not related to future flights
                List<FlightModel> relatedFlights = ListStream.of(userFlights)
                    .filter(m -> CalendarUtil.isInFuture(m.perthScheduledTime()))
                    .sorted((flight1, flight2) -> {
                        // Flights with no scheduled time sort before timed ones, and timed flights
                        // sort earliest first, so the last element is the latest scheduled flight.
                        Calendar scheduledTime1 = flight1.perthScheduledTime();
                        Calendar scheduledTime2 = flight2.perthScheduledTime();

                        if(scheduledTime1 != null && scheduledTime2 != null)
                            return scheduledTime1.compareTo(scheduledTime2);
                        else if(scheduledTime1 != null)
                            return 1;
                        else if(scheduledTime2 != null)
                            return -1;
                        else
                            return 0;
                    });

                // A targetFlightType other than Both, Arrivals or Departures filters out every
                // flight and so hides the offer.
                if(retailOfferCardInfo.targeted)
                {
                    // Hide targeted offers that are not for this flight type
                    if(!retailOfferCardInfo.targetFlightType.equals("Both"))
                    {
                        relatedFlights = ListStream.of(relatedFlights)
                            .filter(m -> (retailOfferCardInfo.targetFlightType.equals("Arrivals") && m.isPerthArrival()) || (retailOfferCardInfo.targetFlightType.equals("Departures") && m.isPerthDeparture()))
                            .toList();
                    }

                    if(relatedFlights.isEmpty())
                        continue;

                    // Hide targeted offers that are not for this location
                    if(!retailOfferCardInfo.targetLocation.equals("Whole Airport"))
                    {
                        // This is a substring test, so a targetLocation that names several
                        // terminals keeps flights at any of them.
                        relatedFlights = ListStream.of(relatedFlights)
                            .filter(m -> retailOfferCardInfo.targetLocation.contains(m.perthTerminal()))
                            .toList();
                    }

                    if(relatedFlights.isEmpty())
                        continue;
                }

                // Hide in advance offers that are not targeting a flight soon enough
                if(retailOfferCardInfo.useInAdvance != null)
                {
                    if(relatedFlights.isEmpty())
                        continue;

                    // Uses the latest related flight; the offer is skipped when that flight has no
                    // time or when CalendarUtil.isWithinHoursAfter(scheduledTime, now,
                    // useInAdvance) holds.
                    Calendar scheduledTime = relatedFlights.get(relatedFlights.size() - 1).perthScheduledTime();
                    if(scheduledTime == null || CalendarUtil.isWithinHoursAfter(scheduledTime, now, retailOfferCardInfo.useInAdvance.intValue()))
                        continue;
                }
            }
            else if(!includeGeneralOffers)
                continue;

            userRetailOfferCardInfos.add(retailOfferCardInfo);
        }

        Collections.sort(userRetailOfferCardInfos);
        return userRetailOfferCardInfos;
    }
}

/*
 * Builds a flight track from a track JSON map and a separate airports map. Airports are matched by
 * code, positions become a Location array, and each date is read in its own airport's time zone.
 * The airport lookup must run before the dates, because each time zone is built from that
 * airport's utcOffset.
 */
package au.com.bravarel.perthairport.universal;

import au.com.bravarel.helpers.universal.Location;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.util.CalendarUtil;
import app.util.JsonPathReader;

public class TrackModel extends ModelBase
{
    public Calendar departureDate;
    public AirportModel departureAirport;

    public Calendar arrivalDate;
    public AirportModel arrivalAirport;

    public Location[] positions;

    /**
     * Returns null only when the track map is null.
     */
    public static TrackModel fromJson(Map<String, Object> jsonMap, Map<String, Object> airportsJsonMap)
    {
        if (jsonMap == null)
        {
            return null;
        }

        TrackModel trackModel = new TrackModel();

        String departureAirportFsCode = (String)jsonMap.get("departureAirportFsCode");
        String arrivalAirportFsCode = (String)jsonMap.get("arrivalAirportFsCode");
        // Looks up the departure and arrival airports by their "fs" code. When both codes are the
        // same, that airport is both.
        for(Map<String, Object> jsonMapAirport : JsonPathReader.getListOfMaps(airportsJsonMap, "airports"))
        {
            if(jsonMapAirport.get("fs").equals(departureAirportFsCode))
                trackModel.departureAirport = AirportModel.fromJson(jsonMapAirport);
            if(jsonMapAirport.get("fs").equals(arrivalAirportFsCode))
                trackModel.arrivalAirport = AirportModel.fromJson(jsonMapAirport);
        }

        // Positions keep their JSON order, and each entry must hold numeric lat and lon values; an
        // empty positions list gives a zero-length array, not null.
        List<Location> positions = new ArrayList<>();
        List<Map<String, Object>> positionsJsonMap = JsonPathReader.getListOfMaps(jsonMap, "positions");
        for(Map<String, Object> jsonPosition : positionsJsonMap)
            positions.add(new Location(((double)jsonPosition.get("lat")), ((double)jsonPosition.get("lon"))));

        trackModel.positions = positions.toArray(new Location[positions.size()]);

        // Each dateLocal is read in the time zone built from the matching airport's utcOffset; if
        // the departureDate or arrivalDate map is missing, that Calendar stays null.
        Map<String, Object> mapDepartureDate = JsonPathReader.getMap(jsonMap, "departureDate");
        if(mapDepartureDate != null)
            trackModel.departureDate = JsonPathReader.getCalendar(mapDepartureDate, "dateLocal", CalendarUtil.timeZoneFromOffset(trackModel.departureAirport.utcOffset));

        Map<String, Object> mapArrivalDate = JsonPathReader.getMap(jsonMap, "arrivalDate");
        if(mapArrivalDate != null)
            trackModel.arrivalDate = JsonPathReader.getCalendar(mapArrivalDate, "dateLocal", CalendarUtil.timeZoneFromOffset(trackModel.arrivalAirport.utcOffset));

        return trackModel;
    }
}

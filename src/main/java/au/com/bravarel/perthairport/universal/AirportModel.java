/*
 * Airport record read from a keyed map and written back by toMap with the same keys, and scored
 * against search queries. A static list of route rankings, filled by initRanking and shared by
 * every instance, controls the score. An airport whose IATA code has no ranking scores -1 for any
 * query. For ranked airports, getSearchResultScore combines an Australia bit, the rank and match
 * bits, so Australian, higher-ranked and better-matching airports score higher.
 */
package au.com.bravarel.perthairport.universal;

import androidx.annotation.NonNull;

import au.com.bravarel.helpers.universal.Location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.CalendarUtil;
import app.util.JsonPathReader;

public class AirportModel extends ModelBase {
	/**
	 * Shared by all airports and only ever appended to; when a code appears more than once, the
	 * scoring loop uses the first entry it finds.
	 */
	private static final List<RouteRanking> sRankings = new ArrayList<>();
	public String city;
	public String cityCode;
	public String countryCode;
	public String countryName;
	public String fsCode;
	public String iataCode;
	public String icaoCode;
	public Location location;
	public String name;
	public String regionName;
	public String timezoneName;
	public float utcOffset;

	public static AirportModel fromJson(Map<String, Object> map) {
		if (map == null) return null;
		AirportModel airport = new AirportModel();
		airport.fsCode = JsonPathReader.getString(map, "fs");
		airport.iataCode = JsonPathReader.getString(map, "iata");
		airport.icaoCode = JsonPathReader.getString(map, "icao");
		airport.city = JsonPathReader.getString(map, "city");
		airport.cityCode = JsonPathReader.getString(map, "cityCode");
		airport.countryCode = JsonPathReader.getString(map, "countryCode");
		airport.countryName = JsonPathReader.getString(map, "countryName");

		// Location is built only when both coordinates are present, and toMap writes them back
		// only when location is set, so the two stay consistent.
		if ((map.get("latitude") != null) && (map.get("longitude") != null)) {
			double latitude = JsonPathReader.getNumber(map, "latitude").doubleValue();
			double longitude = JsonPathReader.getNumber(map, "longitude").doubleValue();
			airport.location = new Location(latitude, longitude);
		}

		airport.name = JsonPathReader.getString(map, "name");
		airport.regionName = JsonPathReader.getString(map, "regionName");
		airport.timezoneName = JsonPathReader.getString(map, "timeZoneRegionName");
		airport.utcOffset = JsonPathReader.getNumber(map, "utcOffsetHours").floatValue();
		return airport;
	}

	/**
	 * Reads the code and rank of each entry in the routes list. This must run before any search,
	 * because with an empty list every airport scores -1.
	 */
	public static void initRanking(Map<String, Object> json) {
		List<Map<String, Object>> routes = JsonPathReader.getList(json, "routes");
		for (Map<String, Object> route : routes) {
			sRankings.add(new RouteRanking(JsonPathReader.getString(route, "code"), JsonPathReader.getNumber(route, "rank").intValue()));
		}
	}

	@Override
	public int compareTo(@NonNull ModelBase o, String query) {
		int ret = super.compareTo(o, query);
		if (ret != 0) return ret;

		if (o instanceof AirportModel) {
			AirportModel airport = (AirportModel) o;
			return this.name.compareTo(airport.name);
		}

		return 0;
	}

	@Override
	public int getSearchResultScore(String query) {
		int ret = 0;

		query = query.toUpperCase(CalendarUtil.getLocale());

		// Booster for Australian airports
		if ((countryName != null) && (countryName.equals("Australia"))) {
			ret |= 0x80;
		}

		// Booster for popular airports
		int rank = -1;
		for (RouteRanking r : sRankings) {
			if (r.code.equals(iataCode)) {
				rank = r.rank;
				break;
			}
		}
		// Airports without a ranking are excluded
		if (rank == -1) return rank;

		// The rank is shifted up to start at 0x40 and added rather than OR-ed, so it can carry
		// into the Australia bit. Example: an Australian airport with rank 3 and query "per"
		// starts at 0x80 = 128, adds 3 << 6 = 192 to reach 320, gains 0x20 for an exact IATA match
		// (352), and gains 0x02 if its name starts with PER, giving 354.
		ret += (rank << 6);

		// IATA code
		if (iataCode.equals(query)) {
			ret |= 0x20;
		} else if (iataCode.contains(query)) {
			ret |= 0x10;
		} else {
			// City code
			if ((cityCode != null) && (cityCode.toUpperCase(CalendarUtil.getLocale()).contains(query))) {
				// Reached only when the query is not within the IATA code; the city-code bit 0x08
				// takes precedence over the city bit 0x04, so at most one of them is set.
				ret |= 0x08;
			}

			// City
			else if ((city != null) && (city.toUpperCase(CalendarUtil.getLocale()).contains(query))) {
				ret |= 0x04;
			}
		}

		// Name
		if ((name != null) && (name.toUpperCase(CalendarUtil.getLocale()).startsWith(query))) {
			ret |= 0x02;
		} else if ((name != null) && (name.toUpperCase(CalendarUtil.getLocale()).contains(query))) {
			ret |= 0x01;
		}

		return ret;
	}

	public boolean isPerthAirport() {
		// Exact, case-sensitive match on the stored IATA code.
		return iataCode.equals("PER");
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("fs", fsCode);
		map.put("iata", iataCode);
		map.put("icao", icaoCode);
		map.put("city", city);
		map.put("cityCode", cityCode);
		map.put("countryCode", countryCode);
		map.put("countryName", countryName);

		if (location != null) {
			map.put("latitude", location.latitude);
			map.put("longitude", location.longitude);
		}

		map.put("name", name);
		map.put("regionName", regionName);
		map.put("timeZoneRegionName", timezoneName);
		// Widened so the map holds the offset as a Double rather than a Float.
		map.put("utcOffsetHours", (double) utcOffset);
		return map;
	}

	@NonNull
	@Override
	public String toString() {
		return name + " (" + iataCode + ")";
	}

	/**
	 * Pairs an IATA code with the rank read by initRanking.
	 */
	private static class RouteRanking {
		private String code;
		private int rank;

		public RouteRanking(String code, int rank) {
			this.code = code;
			this.rank = rank;
		}
	}
}

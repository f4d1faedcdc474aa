/*
 * Airline record read from a map and written back by toMap with the same keys (fs, iata, icao,
 * name), so one can be rebuilt from the other. It is ranked in search results by how a query
 * matches its IATA code and its name.
 */
package au.com.bravarel.perthairport.universal;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import app.util.CalendarUtil;
import app.util.JsonPathReader;

public class AirlineModel extends ModelBase {
	public String fsCode;
	public String iataCode;
	public String icaoCode;
	public String name;

	public static AirlineModel fromJson(Map<String, Object> map) {
		if (map == null) return null;
		AirlineModel airline = new AirlineModel();
		airline.fsCode = JsonPathReader.getString(map, "fs");
		airline.iataCode = JsonPathReader.getString(map, "iata");
		airline.icaoCode = JsonPathReader.getString(map, "icao");
		airline.name = JsonPathReader.getString(map, "name");
		return airline;
	}

	@Override
	public int compareTo(@NonNull ModelBase o, String query) {
		// ModelBase's ordering decides first; only a tie falls back to a case-sensitive comparison
		// of names.
		int ret = super.compareTo(o, query);
		if (ret != 0) return ret;

		if (o instanceof AirlineModel) {
			AirlineModel airline = (AirlineModel) o;
			return this.name.compareTo(airline.name);
		}

		return 0;
	}

	@Override
	public int getSearchResultScore(String query) {
		// One bit comes from the IATA code (0x20 exact, 0x10 substring) and one from the name
		// (0x02 prefix, 0x01 substring), so any code match outranks any name match. Example: query
		// "ab" against IATA "AB" and name "Abc Air" gives 0x20 | 0x02 = 34.
		int ret = 0;

		query = query.toUpperCase(CalendarUtil.getLocale());

		// IATA code
		if ((iataCode != null) && (iataCode.equals(query))) {
			ret |= 0x20;
		} else if ((iataCode != null) && (iataCode.contains(query))) {
			ret |= 0x10;
		}

		// Name
		if ((name != null) && (name.toUpperCase(CalendarUtil.getLocale()).startsWith(query))) {
			ret |= 0x02;
		} else if ((name != null) && (name.toUpperCase(CalendarUtil.getLocale()).contains(query))) {
			ret |= 0x01;
		}

		return ret;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("fs", fsCode);
		map.put("iata", iataCode);
		map.put("icao", icaoCode);
		map.put("name", name);
		return map;
	}

	@NonNull
	@Override
	public String toString() {
		return name + " (" + iataCode + ")";
	}
}

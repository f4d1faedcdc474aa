package au.com.bravarel.perthairport.universal;

import java.io.Serializable;
import java.util.Map;

import app.util.JsonPathReader;

/**
 * Flat incident record filled from a map with one key per field; a null map gives null.
 */
public class Incident implements Serializable {
	/**
	 * Numeric fields stay as Number, whatever numeric type the map holds, so callers choose the
	 * conversion.
	 */
	public Number id;
	public String type;
	public String title;
	public String description;
	public String updates;
	public String url;
	public Number latitude;
	public Number longitude;
	/**
	 * Start, completion and last update are kept as strings; no date parsing happens here.
	 */
	public String start;
	public String completion;
	public String last_update;

	public static Incident fromJson(Map<String, Object> map) {
		if (map == null) return null;
		Incident incident = new Incident();
		incident.id = JsonPathReader.getNumber(map, "id");
		incident.type = JsonPathReader.getString(map, "type");
		incident.title = JsonPathReader.getString(map, "title");
		incident.description = JsonPathReader.getString(map, "description");
		incident.updates = JsonPathReader.getString(map, "updates");
		incident.url = JsonPathReader.getString(map, "url");
		incident.latitude = JsonPathReader.getNumber(map, "latitude");
		incident.longitude = JsonPathReader.getNumber(map, "longitude");
		incident.start = JsonPathReader.getString(map, "start");
		incident.completion = JsonPathReader.getString(map, "completion");
		incident.last_update = JsonPathReader.getString(map, "last_update");
		return incident;
	}
}

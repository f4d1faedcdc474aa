/*
 * Parses JSON text into plain Java maps and lists, and reads values from them by dot-separated key
 * paths. parseResponse, readJsonObject and parseJsonObject convert org.json objects through toMap
 * and toList, so nested objects become Map and arrays become List. The typed getters walk the path
 * with getValueAtPath and turn a missing key or JSON null into Java null. Their casts are
 * unchecked, so a value of another type surfaces as a ClassCastException rather than null.
 */
package app.util;

import com.google.common.base.Splitter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Response;

public class JsonPathReader {
	
	public static Boolean getBoolean(Map<String, Object> map, String path) {
		Object result = getValue(map, path);
		return nullIfJsonNull(result);
	}

	public static <T> List<T> getList(Map<String, Object> map, String path) {
		Object result = getValue(map, path);
		return nullIfJsonNull(result);
	}

	/**
	 * Any failure, including null input or text that is not a JSON object, gives null.
	 */
	public static Map<String, Object> parseJsonObject(String jsonAsString) {
		try {
			JSONObject data = new JSONObject(jsonAsString);
			return toMap(data);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static Map<String, Object> getMap(Map<String, Object> map, String path) {
		Object result = getValue(map, path);
		return nullIfJsonNull(result);
	}

	public static List<Map<String, Object>> getListOfMaps(Map<String, Object> map, String path) {
		Object result = getValue(map, path);
		return nullIfJsonNull(result);
	}

	public static Number getNumber(Map<String, Object> map, String path) {
		Object result = getValue(map, path);
		return nullIfJsonNull(result);
	}

	/**
	 * toMap stores JSON null as the JSONObject.NULL sentinel, so the getters map that sentinel to
	 * a real null here.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T nullIfJsonNull(Object candidateResult) {
		T trueNull = null;
		return (candidateResult == null || candidateResult.equals(JSONObject.NULL)) ? trueNull : (T) candidateResult;
	}
	
	public static Object getValue(Map<String, Object> map, String path) {
		return getValueAtPath(map, path, ".");
	}

	public static String getString(Map<String, Object> map, String path) {
		Object result = getValue(map, path);
		return nullIfJsonNull(result);
	}

	/**
	 * A null usingZone lets the offset written in the string decide the zone.
	 */
	public static Calendar getCalendar(Map<String, Object> map, String path, TimeZone usingZone) {
		String result = getString(map, path);
		if (result != null) {
			return CalendarUtil.parseIsoDateTime(result, usingZone);
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static Object getValueAtPath(Map<String, Object> map, String path, String delimiter) {
		Object data = map;
		for (String dataIdentifier : Splitter.on(delimiter).split(path)) {
			if (data != null && data instanceof Map) {
				data = ((Map<String, Object>)data).get(dataIdentifier);
			} else {
				return null;
			}
		}
		return data;
	}

	/**
	 * Converts from JSON to Java types.
	 * JSON 												Java
	 * --------------------------------------------------------------------
	 * object<string:string>				| 		Map<String, Object>
	 * array										|		List<T>
	 * string										| 		String
	 * number										| 		Number
	 * boolean									|		Boolean
	 * null											|		null
	 * --------------------------------------------------------------------
	 */
	static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = null;
		if (object != JSONObject.NULL) {
			map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Values other than arrays and objects stay as org.json returns them: String,
				// Number, Boolean or JSONObject.NULL.
				Object value = object.get(key);
				if (value instanceof JSONArray) {
					value = toList((JSONArray) value);
				} else if (value instanceof JSONObject) {
					value = toMap((JSONObject) value);
				}
				map.put(key, value);
			}
		}
		return map;
	}

	static List<Object> toList(JSONArray array) throws JSONException {
		List<Object> list = null;
		if (array != JSONObject.NULL) {
			list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				Object value = array.get(i);
				if (value instanceof JSONArray) {
					value = toList((JSONArray) value);
				} else if (value instanceof JSONObject) {
					value = toMap((JSONObject) value);
				}
				list.add(value);
			}
		}
		return list;
	}

	/**
	 * Reads the body of a response as a JSON object and closes it. A response without a body
	 * (an HTTP error) or whose body is not a JSON object gives null.
	 */
	public static Map<String, Object> parseResponse(Response<ResponseBody> response) {
		ResponseBody body = response.body();
		if (body == null) {
			return null;
		}
		// try-with-resources closes the body even when reading or parsing fails.
		try (ResponseBody closing = body) {
			return readJsonObject(closing.byteStream());
		}
	}

	/**
	 * Writes a map of the types toMap produces back as JSON text; parseJsonObject reads it back.
	 */
	public static String encode(Map<String, Object> map) {
		return new JSONObject(map).toString();
	}

	public static Map<String, Object> readJsonObject(InputStream inputStream) {
		return parseJsonObject(readStreamAsString(inputStream));
	}
	
	public static String readStreamAsString(InputStream inputStream) {
		return readStreamWithCharset(inputStream, "UTF-8");
	}

	/**
	 * The \A delimiter makes the whole stream a single token. An empty stream gives "", which
	 * parseJsonObject turns into null.
	 */
	public static String readStreamWithCharset(InputStream inputStream, String charsetName) {
		@SuppressWarnings("resource")
		Scanner s = new Scanner(inputStream, charsetName).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

}

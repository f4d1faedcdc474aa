package json;

import java.util.Map;

import org.json.JSONObject;

import app.util.JsonPathReader;

/**
 * Encodes a map of JSON values as text and decodes it back, for the flight cache.
 */
public class JsonHelper {

	public String encode(Map<String, Object> json) {
		return new JSONObject(json).toString();
	}

	public Map<String, Object> decode(String json) {
		return JsonPathReader.parseJsonObject(json);
	}
}

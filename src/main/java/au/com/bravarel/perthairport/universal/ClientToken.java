/*
 * Immutable pair of a token string and a user string, read from a map with the keys token and
 * user; fromJson returns null for a null map.
 */
package au.com.bravarel.perthairport.universal;

import java.util.Map;

import app.util.JsonPathReader;

public class ClientToken {
	public final String token;
	public final String user;

	ClientToken(String token, String user) {
		this.token = token;
		this.user = user;
	}

	public static ClientToken fromJson(Map<String, Object> map) {
		if (map == null) return null;
		String user = JsonPathReader.getString(map, "user");
		String token = JsonPathReader.getString(map, "token");
		return new ClientToken(token, user);
	}
}

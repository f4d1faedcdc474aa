// Stands in for firebase-auth's JSON-to-map helper (com.google.firebase.auth.internal, an
// obfuscated zz* class): the top-level fields of a provider's raw user info.
package app.auth;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ClaimsParser {

    public static Map<String, Object> parseClaims(String json) {
        Map<String, Object> claims = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Nested objects and arrays stay org.json values here; firebase-auth turns them
                // into maps and lists.
                claims.put(key, object.get(key));
            }
        } catch (JSONException e) {
            // Not JSON: no claims.
        }
        return claims;
    }
}

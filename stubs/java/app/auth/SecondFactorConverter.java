// Stands in for firebase-auth's second-factor info converter (com.google.firebase.auth.internal,
// an obfuscated zz* class with no public name): the records are kept as they come.
package app.auth;

import java.util.ArrayList;
import java.util.List;

public final class SecondFactorConverter {

    public static List<Object> convert(List<Object> records) {
        return new ArrayList<>(records);
    }
}

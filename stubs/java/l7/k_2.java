// Stands in for firebase-auth's second-factor info converter (com.google.firebase.auth.internal,
// an obfuscated zz* class with no public name): the records are kept as they come.
package l7;

import java.util.ArrayList;
import java.util.List;

public final class k_2 {

    public static List<Object> b(List<Object> records) {
        return new ArrayList<>(records);
    }
}

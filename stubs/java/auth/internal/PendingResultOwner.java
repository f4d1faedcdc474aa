// Stands in for firebase-auth's owner of the pending phone-verification callbacks (an obfuscated
// zz* class).
package auth.internal;

import java.util.ArrayList;
import java.util.List;

import auth.PhoneAuthCallbacks;

final class PendingResultOwner {
    final Store store = new Store();

    static final class Store {
        final List<PhoneAuthCallbacks> pending = new ArrayList<>();
    }
}

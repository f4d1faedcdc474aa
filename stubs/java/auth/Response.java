// Stands in for firebase-auth's com.google.firebase.auth.FirebaseUser (the `auth` package is the
// tree's renamed com.google.firebase.auth): the signed-in user.
package auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

import java.util.List;

public abstract class Response extends AbstractSafeParcelable {

    public abstract String getUid();

    /** The ids of the providers linked to the user. */
    public abstract List<String> getProviders();
}

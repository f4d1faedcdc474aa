// Stands in for firebase-auth-api's holder of its Play services Feature constants.
package authapi;

import com.google.android.gms.common.Feature;

public final class AuthFeatures {
    public static final Feature REAUTH_FEATURE = new Feature("reauth", 1L);
}

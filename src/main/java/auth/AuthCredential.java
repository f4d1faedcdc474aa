/*
 * Abstract base for parcelable sign-in credentials; its package-private constructor keeps direct
 * subclasses inside this package, and copy must return a new instance.
 */
package auth;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class AuthCredential extends AbstractSafeParcelable {

    AuthCredential() {
    }

    public abstract String getProviderId();

    public abstract String getSignInMethod();

    public abstract AuthCredential copy();
}

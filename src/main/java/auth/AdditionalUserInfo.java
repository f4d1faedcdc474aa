/*
 * Empty marker interface whose implementers must satisfy the SafeParcelable contract.
 */
package auth;

import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

public interface AdditionalUserInfo extends SafeParcelable {
}

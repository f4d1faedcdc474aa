/*
 * Client handle whose getService returns the remote auth service that operations call.
 */
package auth.internal;

import android.os.DeadObjectException;

import com.google.android.gms.common.api.Api;

public interface RemoteAuthContext extends Api.Client {
  AuthService getService() throws DeadObjectException;
}

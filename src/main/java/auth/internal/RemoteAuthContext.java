package auth.internal;

import android.os.DeadObjectException;

/**
 * getService can throw DeadObjectException if the remote process has gone away.
 */
public interface RemoteAuthContext extends y4.a_2.f_2 {
  AuthService getService() throws DeadObjectException;
}

/*
 * Builds the connected auth client for the auth Api. From the context, looper, client settings,
 * API key options and connection listeners, it returns a new AuthClient typed as
 * RemoteAuthContext.
 */
package auth.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

// It's safe to keep a static instance of this factory since it's final and stateless.
final class ClientFactory extends Api.AbstractClientBuilder<RemoteAuthContext, ApiKeyOptions> {
  @Override
  public final RemoteAuthContext buildClient(
      Context context,
      Looper looper,
      ClientSettings settings,
      ApiKeyOptions options,
      ConnectionCallbacks callbacks,
      OnConnectionFailedListener listener) {
    // A fresh client is created on every call; FirebaseAuthApi registers a single instance of this
    // factory.
    return new AuthClient(context, looper, settings, options, callbacks, listener);
  }
}

/*
 * Assembles the auth Api definition: a client key and a ClientFactory are registered under a fixed
 * name in the public api constant. createClient wraps a context and API key options in an
 * AuthApiClient.
 */
package auth.internal;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public final class FirebaseAuthApi {
  private static final Api.ClientKey<RemoteAuthContext> clientKey = new Api.ClientKey<>();
  private static final Api.AbstractClientBuilder<RemoteAuthContext, ApiKeyOptions> clientFactory = new ClientFactory();
  public static final Api<ApiKeyOptions> api =
      new Api<>("InternalFirebaseAuth.FIREBASE_AUTH_API", clientFactory, clientKey);

  public static AuthApiClient createClient(Context context, ApiKeyOptions options) {
    return new AuthApiClient(context, options);
  }
}

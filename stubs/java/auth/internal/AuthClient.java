// Stands in for firebase-auth-api's GmsClient of the auth service (an obfuscated zz* class): binds
// to the service and talks to it through AuthServiceProxy.
package auth.internal;

import android.content.Context;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

final class AuthClient extends GmsClient<AuthService> implements RemoteAuthContext {
    private static final String SERVICE_DESCRIPTOR = "com.google.firebase.auth.api.internal.IFirebaseAuthService";

    AuthClient(Context context, Looper looper, ClientSettings settings, ApiKeyOptions options,
            ConnectionCallbacks callbacks, OnConnectionFailedListener listener) {
        // The options argument is ignored in this stub, while firebase-auth-api's client keeps it
        // and sends its API key with its service requests.
        super(context, looper, 112, settings, callbacks, listener);
    }

    @Override
    protected AuthService createServiceInterface(IBinder binder) {
        return new AuthServiceProxy(binder);
    }

    @Override
    protected String getServiceDescriptor() {
        return SERVICE_DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.firebase.auth.api.gms.service.START";
    }
}

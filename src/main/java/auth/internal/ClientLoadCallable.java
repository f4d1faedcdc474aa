/*
 * Loads the auth client handles on a background thread. It looks up the local and remote module
 * versions once into DynamiteVersionCache. It then creates a client for each side whose version is
 * non-zero and returns both with the version info.
 */
package auth.internal;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import java.util.Collections;
import java.util.concurrent.Callable;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApi;
import com.google.firebase.FirebaseExceptionMapper;

final class ClientLoadCallable implements Callable {
	private final    Context context;
	private final    ApiKeyOptions config;

	public ClientLoadCallable(ApiKeyOptions config, Context context) {
		this.config = config;
		this.context = context;
	}

	private final GoogleApi<ApiKeyOptions> createClient(boolean remote, Context context)
			throws CloneNotSupportedException
	{
		// Works on a clone, so the remote flag is set on a copy rather than on the config passed
		// in.
		ApiKeyOptions options = (ApiKeyOptions) this.config.clone();
		options.remote = remote;
		return new DynamiteClientLoader(context, FirebaseAuthApi.api, options, new FirebaseExceptionMapper());
	}

	@Override
	public final Object call()
			throws Exception
	{
		// Versions are looked up once and cached for later calls.
		if ((DynamiteVersionCache.moduleVersion == -1) || (DynamiteVersionCache.loaderVersion == -1)) {
			int localVersion = DynamiteModule.getLocalVersion(this.context, "com.google.firebase.auth");
			int remoteVersion;
			// With no local module, the remote version is taken as 1 without asking Play services.
			// This gives moduleVersion 1 and loaderVersion 0, so only the remote client is
			// created.
			if (localVersion == 0) {
				remoteVersion = 1;
			} else {
				int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context, 12451000);
				// Any availability code other than 0 or 2 makes the remote version 0, so no remote
				// client is built.
				remoteVersion = (availability != 0) && (availability != 2)
						? 0
						: DynamiteModule.getRemoteVersion(this.context, "com.google.android.gms.firebase_auth");
			}
			DynamiteVersionCache.moduleVersion = remoteVersion;
			DynamiteVersionCache.loaderVersion = localVersion;
		}
		GoogleApi<ApiKeyOptions> clientLoader1 = null;
		if (DynamiteVersionCache.loaderVersion != 0) {
			clientLoader1 = createClient(false, this.context);
		}
		GoogleApi<ApiKeyOptions> clientLoader2 = null;
		if (DynamiteVersionCache.moduleVersion != 0) {
			clientLoader2 = createClient(true, this.context);
		}
		ModuleVersionInfo versionInfo = new ModuleVersionInfo(DynamiteVersionCache.moduleVersion, DynamiteVersionCache.loaderVersion, Collections.emptyMap());
		// The remote client comes first. Either handle is null when its version is 0.
		return new ClientLoadResult<ApiKeyOptions>(clientLoader2, clientLoader1, versionInfo);
	}
}

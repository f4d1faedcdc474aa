// Stands in for firebase-auth-api's result of loading the auth API clients (an obfuscated zz*
// class): the module client and the loader client, either of which may be missing.
package auth.internal;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

final class ClientLoadResult<O extends Api.ApiOptions> {
    final GoogleApi<O> moduleClient;
    final GoogleApi<O> loaderClient;
    final ModuleVersionInfo versionInfo;

    ClientLoadResult(GoogleApi<O> moduleClient, GoogleApi<O> loaderClient, ModuleVersionInfo versionInfo) {
        this.moduleClient = moduleClient;
        this.loaderClient = loaderClient;
        this.versionInfo = versionInfo;
    }
}

// Stands in for firebase-auth-api's GoogleApi of the auth API (an obfuscated zz* class).
package auth.internal;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;

final class DynamiteClientLoader extends GoogleApi<ApiKeyOptions> {

    DynamiteClientLoader(Context context, Api<ApiKeyOptions> api, ApiKeyOptions options, StatusExceptionMapper mapper) {
        super(context, api, options, mapper);
    }
}

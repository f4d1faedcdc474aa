// Stands in for firebase-auth-api's base of the auth API options (an obfuscated zz* class): the
// flag that takes part in equality and which client, remote or local, the options are for.
package auth.internal;

import com.google.android.gms.common.api.Api;

public abstract class OptionsBase implements Api.ApiOptions, Cloneable {
    boolean flag;
    boolean remote;

    public abstract OptionsBase copy();
}

// Stand-in for com.braintreepayments.api.BraintreeClient (Braintree, billing; not served): holds
// the authorization; the stand-in payment clients never reach Braintree.
package com.braintreepayments.api;

import android.content.Context;

public class BraintreeClient {

    private final String authorization;

    public BraintreeClient(Context context, String authorization) {
        this.authorization = authorization;
    }
}

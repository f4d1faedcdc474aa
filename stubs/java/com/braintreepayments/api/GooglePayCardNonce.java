// Stand-in for com.braintreepayments.api.GooglePayCardNonce (Braintree Google Pay, billing; not
// served).
package com.braintreepayments.api;

public class GooglePayCardNonce extends PaymentMethodNonce {

    GooglePayCardNonce(String nonce) {
        super(nonce);
    }
}

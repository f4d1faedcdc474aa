// Stand-in for com.braintreepayments.api.PayPalAccountNonce (Braintree PayPal, billing; not
// served).
package com.braintreepayments.api;

public class PayPalAccountNonce extends PaymentMethodNonce {

    PayPalAccountNonce(String nonce) {
        super(nonce);
    }
}

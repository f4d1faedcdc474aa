// Stand-in for com.braintreepayments.api.PaymentMethodNonce (Braintree, billing; not served): the
// one-time token that stands for the payment method the user chose.
package com.braintreepayments.api;

public class PaymentMethodNonce {

    private final String nonce;

    PaymentMethodNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getString() {
        return nonce;
    }
}

// Stand-in for com.braintreepayments.api.PayPalCheckoutRequest (Braintree PayPal, billing; not
// served): the one-time PayPal payment Drop-in is launched with.
package com.braintreepayments.api;

public class PayPalCheckoutRequest {

    private final String amount;
    private String currencyCode;

    public PayPalCheckoutRequest(String amount) {
        this.amount = amount;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }
}

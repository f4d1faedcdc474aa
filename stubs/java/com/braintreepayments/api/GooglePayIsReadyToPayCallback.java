// Stand-in for com.braintreepayments.api.GooglePayIsReadyToPayCallback (Braintree Google Pay,
// billing; not served).
package com.braintreepayments.api;

public interface GooglePayIsReadyToPayCallback {

    void onResult(boolean isReadyToPay, Exception error);
}

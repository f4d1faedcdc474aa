// Stand-in for com.braintreepayments.api.GooglePayClient (Braintree Google Pay, billing; not
// served): there is no Google Pay wallet on this device, so it is never ready to pay.
package com.braintreepayments.api;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

public class GooglePayClient {

    private final BraintreeClient braintreeClient;

    public GooglePayClient(BraintreeClient braintreeClient) {
        this.braintreeClient = braintreeClient;
    }

    /** Answers on the main looper: not ready, and no error. */
    public void isReadyToPay(FragmentActivity activity, GooglePayIsReadyToPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false, null));
    }
}

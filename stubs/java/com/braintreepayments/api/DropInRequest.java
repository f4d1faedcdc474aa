// Stand-in for com.braintreepayments.api.DropInRequest (Braintree Drop-in, billing; not served):
// the options Drop-in is launched with.
package com.braintreepayments.api;

/**
 * Unlike Drop-in, which shapes its screen by these options, this stub only stores them: nothing
 * reads them back.
 */
public class DropInRequest {

    private int cardholderNameStatus;
    private boolean googlePayDisabled;
    private GooglePayRequest googlePayRequest;
    private PayPalCheckoutRequest payPalRequest;
    private boolean maskCardNumber;

    public DropInRequest() {
    }

    /** CardForm.FIELD_DISABLED (0), FIELD_OPTIONAL (1) or FIELD_REQUIRED (2). */
    public void setCardholderNameStatus(int fieldStatus) {
        this.cardholderNameStatus = fieldStatus;
    }

    public void setGooglePayDisabled(boolean disabled) {
        this.googlePayDisabled = disabled;
    }

    public void setGooglePayRequest(GooglePayRequest request) {
        this.googlePayRequest = request;
    }

    public void setPayPalRequest(PayPalCheckoutRequest request) {
        this.payPalRequest = request;
    }

    public void setMaskCardNumber(boolean maskCardNumber) {
        this.maskCardNumber = maskCardNumber;
    }
}

// Stand-in for com.braintreepayments.api.GooglePayRequest (Braintree Google Pay, billing; not
// served): the Google Pay options Drop-in is launched with.
package com.braintreepayments.api;

import com.google.android.gms.wallet.TransactionInfo;

public class GooglePayRequest {

    private TransactionInfo transactionInfo;
    private boolean billingAddressRequired;

    public GooglePayRequest() {
    }

    public void setTransactionInfo(TransactionInfo transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    public void setBillingAddressRequired(boolean billingAddressRequired) {
        this.billingAddressRequired = billingAddressRequired;
    }
}

// Stand-in for com.braintreepayments.api.DropInResult (Braintree Drop-in, billing; not served): the
// payment method the user chose in Drop-in, returned in the result Intent.
package com.braintreepayments.api;

import android.os.Parcel;
import android.os.Parcelable;

public class DropInResult implements Parcelable {

    public static final String EXTRA_DROP_IN_RESULT = "com.braintreepayments.api.dropin.EXTRA_DROP_IN_RESULT";

    private final DropInPaymentMethod paymentMethodType;
    private final PaymentMethodNonce paymentMethodNonce;
    private final String paymentDescription;

    /**
     * Unlike Drop-in, the nonce is made from the type alone, so a card result carries just its
     * brand and a BinData answering Unknown.
     */
    DropInResult(DropInPaymentMethod paymentMethodType, String nonce, String paymentDescription) {
        this.paymentMethodType = paymentMethodType;
        this.paymentMethodNonce = paymentMethodType.nonce(nonce);
        this.paymentDescription = paymentDescription;
    }

    public PaymentMethodNonce getPaymentMethodNonce() {
        return paymentMethodNonce;
    }

    /** Shown to the user for the chosen method, such as a card's last digits. */
    public String getPaymentDescription() {
        return paymentDescription;
    }

    public DropInPaymentMethod getPaymentMethodType() {
        return paymentMethodType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(paymentMethodType.name());
        dest.writeString(paymentMethodNonce.getString());
        dest.writeString(paymentDescription);
    }

    public static final Creator<DropInResult> CREATOR = new Creator<DropInResult>() {
        @Override
        public DropInResult createFromParcel(Parcel in) {
            return new DropInResult(DropInPaymentMethod.valueOf(in.readString()), in.readString(), in.readString());
        }

        @Override
        public DropInResult[] newArray(int size) {
            return new DropInResult[size];
        }
    };
}

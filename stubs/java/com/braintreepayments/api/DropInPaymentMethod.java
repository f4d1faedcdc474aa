// Stand-in for com.braintreepayments.api.DropInPaymentMethod (Braintree Drop-in, billing; not
// served): the kinds of payment method Drop-in returns. The icons are framework placeholders.
package com.braintreepayments.api;

public enum DropInPaymentMethod {

    AMEX("American Express", android.R.drawable.ic_menu_agenda),
    GOOGLE_PAY(null, android.R.drawable.ic_menu_compass),
    MASTERCARD("MasterCard", android.R.drawable.ic_menu_agenda),
    PAYPAL(null, android.R.drawable.ic_menu_send),
    VISA("Visa", android.R.drawable.ic_menu_agenda);

    /** The card brand for card methods, null for the others. */
    final String cardType;
    private final int drawable;

    DropInPaymentMethod(String cardType, int drawable) {
        this.cardType = cardType;
        this.drawable = drawable;
    }

    public int getDrawable() {
        return drawable;
    }

    /** The nonce of this kind of payment method. */
    PaymentMethodNonce nonce(String nonce) {
        // Not in the SDK enum; card constants yield a branded CardNonce.
        switch (this) {
            case PAYPAL:
                return new PayPalAccountNonce(nonce);
            case GOOGLE_PAY:
                return new GooglePayCardNonce(nonce);
            default:
                return new CardNonce(nonce, cardType);
        }
    }
}

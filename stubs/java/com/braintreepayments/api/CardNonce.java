// Stand-in for com.braintreepayments.api.CardNonce (Braintree card, billing; not served): a card
// nonce; no BIN lookup happens here, so its BinData answers Unknown.
package com.braintreepayments.api;

public class CardNonce extends PaymentMethodNonce {

    private final String cardType;
    private final BinData binData = new BinData();

    CardNonce(String nonce, String cardType) {
        super(nonce);
        this.cardType = cardType;
    }

    /** The card brand, such as "Visa". */
    public String getCardType() {
        return cardType;
    }

    public BinData getBinData() {
        return binData;
    }
}

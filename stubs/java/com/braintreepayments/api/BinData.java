// Stand-in for com.braintreepayments.api.BinData (Braintree card, billing; not served): what the
// card's BIN tells; with no lookup every answer is UNKNOWN.
package com.braintreepayments.api;

public class BinData {

    public static final String UNKNOWN = "Unknown";

    public BinData() {
    }

    /** "Yes", "No" or "Unknown". */
    public String getDebit() {
        return UNKNOWN;
    }
}

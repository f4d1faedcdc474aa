/*
 * Names the payment fields of a booking request. Record keys its values by these constants, and
 * the taggers write each value under the constant's toString.
 */
package au.com.bravarel.perthairport.universal.chauntry;

/**
 * toString gives the wire names; the card fields are prefixed with "Payment".
 */
public enum PaymentField {

    CardNumber("PaymentCardNumber"),
    CardExpiryMM("PaymentCardExpiryMM"),
    CardExpiryYY("PaymentCardExpiryYY"),
    CardStartMM("PaymentCardStartMM"),
    CardStartYY("PaymentCardStartYY"),
    CardIssueNumber("PaymentCardIssueNumber"),
    CardNameOnCard("PaymentCardNameOnCard"),
    CardTypeDescription("PaymentCardTypeDescription"),
    CardSecurityCode("PaymentCardSecurityCode"),
    PaymentToken("PaymentToken");

    private final String mFieldName;

    PaymentField(String fieldName) {
        mFieldName = fieldName;
    }

    @Override
    public String toString() {
        // checkRequired uses this too, giving for example "Missing mandatory field PaymentToken."
        return mFieldName;
    }
}

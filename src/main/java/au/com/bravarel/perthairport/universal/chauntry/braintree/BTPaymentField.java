/*
 * Enumerates the payment-section field keys, each constant carrying the wire name it is written
 * under. toString returns that name instead of the constant name, so string conversion gives
 * "payment_card_expiry_MM" for PaymentCardExpiryMonth.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

public enum BTPaymentField {
    PaymentCardNo                           ("payment_card_number"),
    PaymentCardName                         ("payment_card_name"),
    /**
     * Expiry and start dates are each split into separate month and year keys, as the MM and YY
     * suffixes in the keys show.
     */
    PaymentCardExpiryMonth                  ("payment_card_expiry_MM"),
    PaymentCardExpiryYear                   ("payment_card_expiry_YY"),
    PaymentCardSecurityCode                 ("payment_card_security_code"),
    PaymentCardStartMonth                   ("payment_card_start_MM"),
    PaymentCardStartYear                    ("payment_card_start_YY"),
    PaymentCardDescription                  ("payment_card_description"),
    PaymentCardIssueNumber                  ("payment_card_issue_number"),
    PaymentToken                            ("payment_token"),
    TaxNumber                               ("tax_number"),
    ExternalPaymentResult                   ("external_payment_result"),
    ExternalPaymentTransactionNumber        ("external_payment_transaction_number"),
    ExternalPaymentPSPCustomerId            ("external_payment_psp_customer_id"),
    PaymentCardNickName                     ("payment_card_nickname"),
    PaymentCardPreferredYN                  ("payment_card_preferred_YN"),
    PaymentMethodSelected                   ("payment_method_selected"),
    PaymentCardKey                          ("payment_card_key"),
    PriceExpectedToPay                      ("price_expected_to_pay");

    /**
     * Overrides Enum.toString, so code that needs the constant's own identifier must use name()
     * rather than toString().
     */
    public String toString() {
        return fieldName;
    }

    private final String fieldName;

    private BTPaymentField(String fn) {
        fieldName = fn;
    }

}

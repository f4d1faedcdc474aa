/*
 * Holds the payment section of a booking in a keyed record of BTPaymentField values and writes it
 * as a Payment element. Callers supply card, token and external-result values through set.
 * bodyBuild then emits the fields in the fixed order of its calls, whatever order they were set
 * in. The constructor registers the record with the base request for validation.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

import au.com.bravarel.perthairport.universal.chauntry.BaseRequest;
import au.com.bravarel.perthairport.universal.chauntry.Record;

public class Payment extends BaseRequest {

    private final Record<BTPaymentField> payment = new Record<BTPaymentField>();

    public Payment (int rt) {
        // setRequired gets no fields here, so no payment key is listed as required.
        payment.setRequired();
        addValidationRecord(payment);
        setRequestType(rt);
    }

    public void bodyBuild(StringBuilder rb) {

        openTag(rb, "Payment");
        // Only the fields tagged below reach the output. A BTPaymentField value stored through set
        // but not listed here stays in the record and is not written.
        tagField(rb, payment, BTPaymentField.PaymentCardNo);
        tagField(rb, payment, BTPaymentField.PaymentCardName);
        tagField(rb, payment, BTPaymentField.PaymentCardExpiryMonth);
        tagField(rb, payment, BTPaymentField.PaymentCardExpiryYear);
        tagField(rb, payment, BTPaymentField.PaymentCardSecurityCode);
        tagField(rb, payment, BTPaymentField.PaymentCardStartMonth);
        tagField(rb, payment, BTPaymentField.PaymentCardStartYear);
        tagField(rb, payment, BTPaymentField.PaymentCardDescription);
        tagField(rb, payment, BTPaymentField.PaymentCardIssueNumber);
        tagField(rb, payment, BTPaymentField.PaymentToken);
        tagField(rb, payment, BTPaymentField.TaxNumber);
        tagField(rb, payment, BTPaymentField.ExternalPaymentResult);
        tagField(rb, payment, BTPaymentField.ExternalPaymentTransactionNumber);
        tagField(rb, payment, BTPaymentField.ExternalPaymentPSPCustomerId);
        tagField(rb, payment, BTPaymentField.PaymentCardNickName);
        tagField(rb, payment, BTPaymentField.PaymentCardPreferredYN);
        tagField(rb, payment, BTPaymentField.PaymentMethodSelected);
        tagField(rb, payment, BTPaymentField.PaymentCardKey);
        closeTag(rb, "Payment");
    }

    public void set(BTPaymentField indexName, String val) {
        payment.set(indexName, val);
    }

}

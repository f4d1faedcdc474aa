/*
 * Collects the customer's name, address, contact, membership and notification details in a keyed
 * record and writes them as a PersonalDetails element. Values are supplied through set, and
 * bodyBuild emits them in a fixed order that matches the declaration order of PersonDetailsField.
 * The constructor registers the record with the base request for validation. Unlike BookingCommon,
 * it does not call setRequired, so no field is named required here.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

import au.com.bravarel.perthairport.universal.chauntry.BaseRequest;
import au.com.bravarel.perthairport.universal.chauntry.Record;

public class PersonalDetails extends BaseRequest {

    private final Record<PersonDetailsField> personalDetails = new Record<PersonDetailsField>();

    public PersonalDetails (int restType) {
        addValidationRecord(personalDetails);
        setRequestType(restType);
    }

    /**
     * Each of the 27 keys is written, one call per key. A constant added to PersonDetailsField has
     * no effect on the output until a matching tagField call is added here in the wanted position.
     */
    public void bodyBuild(StringBuilder rb) {

        openTag(rb, "PersonalDetails");
        tagField(rb, personalDetails, PersonDetailsField.Title);
        tagField(rb, personalDetails, PersonDetailsField.Prefix);
        tagField(rb, personalDetails, PersonDetailsField.FirstName);
        tagField(rb, personalDetails, PersonDetailsField.LastName);
        tagField(rb, personalDetails, PersonDetailsField.CompanyName);
        tagField(rb, personalDetails, PersonDetailsField.AddressLine1);
        tagField(rb, personalDetails, PersonDetailsField.AddressLine2);
        tagField(rb, personalDetails, PersonDetailsField.AddressLine3);
        tagField(rb, personalDetails, PersonDetailsField.AddressLine4);
        tagField(rb, personalDetails, PersonDetailsField.StateRegionProvince);
        tagField(rb, personalDetails, PersonDetailsField.ZipPostcode);
        tagField(rb, personalDetails, PersonDetailsField.Country);
        tagField(rb, personalDetails, PersonDetailsField.Telephone1);
        tagField(rb, personalDetails, PersonDetailsField.Telephone2);
        tagField(rb, personalDetails, PersonDetailsField.Email);
        tagField(rb, personalDetails, PersonDetailsField.MembershipNo);
        tagField(rb, personalDetails, PersonDetailsField.LoyaltyNo);
        tagField(rb, personalDetails, PersonDetailsField.FrequentFlyerNo);
        tagField(rb, personalDetails, PersonDetailsField.Pnr);
        tagField(rb, personalDetails, PersonDetailsField.SubToNewsLetter);
        tagField(rb, personalDetails, PersonDetailsField.SubToSpecialOffers);
        tagField(rb, personalDetails, PersonDetailsField.SendEmailConfirmation);
        tagField(rb, personalDetails, PersonDetailsField.SendSMSYN);
        tagField(rb, personalDetails, PersonDetailsField.RegisteredCustomerID);
        tagField(rb, personalDetails, PersonDetailsField.HearAboutUs);
        tagField(rb, personalDetails, PersonDetailsField.HearAboutUsOther);
        tagField(rb, personalDetails, PersonDetailsField.SmsNotification);
        closeTag(rb, "PersonalDetails");

    }

    /**
     * Stores a value under the given key in the record. Values are read only when bodyBuild runs,
     * so they must be set before the request body is built to appear in it.
     */
    public void set(PersonDetailsField indexName, String val) {
        personalDetails.set(indexName, val);
    }

}

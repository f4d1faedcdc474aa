/*
 * Keys for the customer's personal details, which PersonalDetails writes in the same order as they
 * are declared here. toString returns the wire key, for example "email_address" for Email and
 * "registered_customer_ID" for RegisteredCustomerID.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

public enum PersonDetailsField {

    Title                   ("title"),
    Prefix                  ("prefix"),
    FirstName               ("first_name"),
    LastName                ("last_name"),
    CompanyName             ("company_name"),
    AddressLine1            ("address_line_1"),
    AddressLine2            ("address_line_2"),
    AddressLine3            ("address_line_3"),
    AddressLine4            ("address_line_4"),
    StateRegionProvince     ("state_region_province"),
    ZipPostcode             ("zip_postcode"),
    Country                 ("country"),
    Telephone1              ("telephone_1"),
    Telephone2              ("telephone_2"),
    Email                   ("email_address"),
    MembershipNo            ("membership_number"),
    LoyaltyNo               ("loyalty_number"),
    FrequentFlyerNo         ("frequent_flyer_number"),
    Pnr                     ("pnr"),
    SubToNewsLetter         ("subscribe_to_newsletter"),
    SubToSpecialOffers      ("subscribe_to_special_offers"),
    /**
     * This constant shares its name with DTOParkingRequestField.SendEmailConfirmation but carries
     * a different key, "send_email_confirmation" rather than "SendEmailConfirmation". The two are
     * written in different elements.
     */
    SendEmailConfirmation   ("send_email_confirmation"),
    SendSMSYN               ("send_sendSMS_YN"),
    RegisteredCustomerID    ("registered_customer_ID"),
    /**
     * HearAboutUs and HearAboutUsOther are separate keys, "hearaboutus" and "hearaboutusother",
     * with no underscore, unlike most keys here.
     */
    HearAboutUs             ("hearaboutus"),
    HearAboutUsOther        ("hearaboutusother"),
    SmsNotification         ("smsnotification");

    public String toString() {
        return fieldName;
    }

    private final String fieldName;

    private PersonDetailsField(String fn) {
        fieldName = fn;
    }

}

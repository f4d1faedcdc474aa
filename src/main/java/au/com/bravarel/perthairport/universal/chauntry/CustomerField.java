/*
 * Customer fields for request records, each carrying the name toString returns. Similar constants
 * serve different requests: AmendParkingBooking sends Email and PostalZipCode,
 * CancelParkingBooking sends EmailAddress and PostalCode, and CheckReservations sends ClientEmail
 * and PostCode.
 */
package au.com.bravarel.perthairport.universal.chauntry;

public enum CustomerField {

    Company("CustomerCompany"),
    Title("CustomerTitle"),
    FirstName("CustomerFirstName"),
    Surname("CustomerSurname"),
    Address1("CustomerAddress1"),
    Address2("CustomerAddress2"),
    Address3("CustomerAddress3"),
    Town("CustomerTown"),
    County("CustomerCounty"),
    PostalZipCode("CustomerPostalZipCode"),
    PostCode("PostCode"),
    PostalCode("PostalCode"),
    Country("CustomerCountry"),
    TelephoneNumber("CustomerTelephoneNumber"),
    MobileNumber("CustomerMobileNumber"),
    Email("CustomerEmail"),
    EmailAddress("EmailAddress"),
    ClientEmail("ClientEmail"),
    OutboundFlightNumber("OutboundFlightNumber"),
    InboundFlightNumber("InboundFlightNumber"),
    SubscribeToNewsletter("SubscribeToNewsletter"),
    SubscribeToSpecialOffers("SubscribeToSpecialOffers"),
    FrequentFlyerNumber("FrequentFlyerNumber"),
    PNR("PNR");


    private final String mFieldName;

    CustomerField(String fieldName) {
        mFieldName = fieldName;
    }

    @Override
    public String toString() {
        return mFieldName;
    }

}

/*
 * Booking fields for request records, each carrying the name that toString returns; several differ
 * from the constant name, as Number returns "BookingNumber" and Reference returns
 * "BookingReference".
 */
package au.com.bravarel.perthairport.universal.chauntry;

import app.util.CalendarUtil;

public enum BookingField {

    StartDate("StartDate"),
    EndDate("EndDate"),
    ArrivalTimeHHMM("ArrivalTimeHHMM"),
    DepartureTimeHHMM("DepartureTimeHHMM"),
    CarParkCode("CarParkCode"),
    ProductCode("ProductCode"),
    CategoryCode("CategoryCode"),
    Number("BookingNumber"),
    Reference("BookingReference"),

    KeyNumber("KeyNumber"),
    PromotionalCode("PromotionalCode"),
    PromotionCode("PromotionCode"),

    AffiliateBookingReference("AffiliateBookingReference"),
    SendEmailConfirmation("SendEmailConfirmation"),
    AddOns("AddsOns");

    private final String mFieldName;

    BookingField(String fieldName) {
        mFieldName = fieldName;
    }

    @Override
    public String toString() {
        return mFieldName;
    }

    /**
     * Wraps one element per code in a CDATA section, numbered from addon001, each with quantity
     * 001; ("A1", "B2") yields
     * <![CDATA[<addon001><code>A1</code><quantity>001</quantity></addon001><addon002>…</addon002>]]>,
     * and no codes gives an empty CDATA section.
     */
    public static String buildAddOnsString(String... addOnCodes) {
        StringBuilder fieldsBuilder = new StringBuilder();
        fieldsBuilder.append("<![CDATA[");
        for (int i = 0; i < addOnCodes.length; i++) {
            // %03d pads to at least three digits, so the thousandth tag widens to addon1000.
            String addonTagName = String.format(CalendarUtil.getLocale(), "addon%03d", i + 1);
            fieldsBuilder.append("<");
            fieldsBuilder.append(addonTagName);
            fieldsBuilder.append(">");
            fieldsBuilder.append("<code>");
            fieldsBuilder.append(addOnCodes[i]);
            fieldsBuilder.append("</code>");
            fieldsBuilder.append("<quantity>");
            fieldsBuilder.append("001");
            fieldsBuilder.append("</quantity>");
            fieldsBuilder.append("</");
            fieldsBuilder.append(addonTagName);
            fieldsBuilder.append(">");
        }
        fieldsBuilder.append("]]>");
        return fieldsBuilder.toString();
    }
}

/*
 * Holds the booking-wide header values in one keyed record and writes them as a Common element.
 * Callers fill values through set, and bodyBuild then emits the fields in a fixed order between
 * the opening and closing Common tags. The constructor registers the record with the base request
 * for validation, so any checks the base class runs see the same values set here.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

import au.com.bravarel.perthairport.universal.chauntry.BaseRequest;
import au.com.bravarel.perthairport.universal.chauntry.Record;

public class BookingCommon extends BaseRequest {

    private final Record<BookingCommonField> bookingCommon = new Record<BookingCommonField>();

    public BookingCommon (int restType) {
        // CustomerCode and AgentCode are the two fields passed to setRequired. The record is
        // registered for validation only after this call, so the required set is in place before
        // any check reads it.
        bookingCommon.setRequired(BookingCommonField.CustomerCode,
                                  BookingCommonField.AgentCode);
        addValidationRecord(bookingCommon);
        setRequestType(restType);
    }

    /**
     * Tag order follows these calls, not the order in which values were set.
     */
    public void bodyBuild(StringBuilder rb) {

        openTag(rb, "Common");
        tagField(rb, bookingCommon, BookingCommonField.CustomerCode);
        tagField(rb, bookingCommon, BookingCommonField.LanguageCode);
        tagField(rb, bookingCommon, BookingCommonField.AgentCode);
        tagField(rb, bookingCommon, BookingCommonField.AgentPassword);
        tagField(rb, bookingCommon, BookingCommonField.ParkspaceID);
        tagField(rb, bookingCommon, BookingCommonField.ParkspaceInitials);
        tagField(rb, bookingCommon, BookingCommonField.ApplicationSessionId);
        tagField(rb, bookingCommon, BookingCommonField.MobileDeviceYN);
        tagField(rb, bookingCommon, BookingCommonField.Source);
        tagField(rb, bookingCommon, BookingCommonField.OriginalAgent);
        tagField(rb, bookingCommon, BookingCommonField.UserIpAddress);
        tagField(rb, bookingCommon, BookingCommonField.UserBrowserUserAgent);
        tagField(rb, bookingCommon, BookingCommonField.UserBrowserReferer);
        tagField(rb, bookingCommon, BookingCommonField.Question1Code);
        tagField(rb, bookingCommon, BookingCommonField.Question1Text);
        closeTag(rb, "Common");

    }

    public void set(BookingCommonField indexName, String val) {
        bookingCommon.set(indexName, val);
    }


}

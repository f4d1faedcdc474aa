/*
 * Describes one parking line of a booking. Its own field values live in a keyed record, and its
 * add-ons arrive as a list of DTOAddOnRequest objects passed in at construction. bodyBuild writes
 * the record's fields in a fixed order inside a DTOParkingRequest element, then nests an addons
 * element that holds each add-on's own output in list order. ParkingRequest calls this bodyBuild
 * for every entry it holds, so the text produced here lands inside the ParkingRequest element.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

import au.com.bravarel.perthairport.universal.chauntry.BaseRequest;
import au.com.bravarel.perthairport.universal.chauntry.Record;

import java.util.ArrayList;

public class DTOParkingRequest extends BaseRequest {

    private final Record<DTOParkingRequestField> dtoParkingRequest = new Record<DTOParkingRequestField>();
    /**
     * The list is kept by reference, not copied, so add-ons appended to it after construction
     * still appear in the output. It must be non-null by the time bodyBuild runs.
     */
    private final ArrayList<DTOAddOnRequest> dtoAddOnRequests;

    public DTOParkingRequest (ArrayList<DTOAddOnRequest> ar, int restType) {
        // setRequired receives no fields here, so no parking-line key is named required.
        dtoParkingRequest.setRequired();
        addValidationRecord(dtoParkingRequest);
        setRequestType(restType);
        dtoAddOnRequests = ar;
    }

    public void bodyBuild(StringBuilder rb) {

        openTag(rb, "DTOParkingRequest");
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.CarParkAccessNumber);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.CarParkAccessCardType);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.PreferredBayNumber);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.BayShowName);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.BayNameToUse);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.PurposeOfTravel);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.VehicleQuantity);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.AwardDays);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.EventDates);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.EventCode);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.EventGroup);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.EventHall);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.EventStandNumber);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.EventStandName);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.Coupons);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.CouponsName);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.TerminalCode);
        // The date keys name a ddmmyyyy layout and the time keys an hhmm layout. This class does
        // no conversion, so callers must pass strings already in those layouts.
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.StartDate);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.EndDate);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.ArrivalTimeHHMM);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.DepartureTimeHHMM);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.CarParkCode);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.ProductCode);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.CategoryCode);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.NumberOfPassengers);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.NumberOfHours);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.KeyNumber);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.PromotionalCode);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.PromotionCode);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.AffiliateBookingReference);
        tagField(rb, dtoParkingRequest, DTOParkingRequestField.SendEmailConfirmation);
        // The addons element is always written. For an empty list it has no children, and with two
        // add-ons it holds two DTOAddonRequest elements in list order.
        openTag(rb, "addons");
        for (int ii = 0; ii < dtoAddOnRequests.size(); ii++) {
            dtoAddOnRequests.get(ii).bodyBuild(rb);
        }
        closeTag(rb, "addons");
        closeTag(rb, "DTOParkingRequest");
    }

    public void set(DTOParkingRequestField indexName, String val) {
        dtoParkingRequest.set(indexName, val);
    }

}

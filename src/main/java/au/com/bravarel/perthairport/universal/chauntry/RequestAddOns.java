/*
 * Builds the add-ons query from a booking record. It requires the same seven booking fields as
 * MakeParkingBooking, so the query carries everything that request needs except AddOns and the
 * other records.
 */
package au.com.bravarel.perthairport.universal.chauntry;

/**
 * Asks which add-ons can go with the chosen car park and product. Validated like RequestUpgrades.
 */
public class RequestAddOns extends BaseRequest {

    public final Record<BookingField> booking = new Record<>();
    /**
     * Never registered for validation, so the agent code is optional.
     */
    public final Record<AgentField> agent = new Record<>();

    public RequestAddOns() {
        super();
        booking.setRequired(BookingField.StartDate, BookingField.EndDate,
                BookingField.ArrivalTimeHHMM, BookingField.DepartureTimeHHMM,
                BookingField.CarParkCode, BookingField.ProductCode, BookingField.KeyNumber);
        addValidationRecord(booking);
    }

    @Override
    public void bodyBuild(StringBuilder builder) {

        openTag(builder, "ParkingNewBookingAddOns");
        // The customer code is the fixed literal "perth", so it can never be missing. With
        // PostTagger it becomes the variable CustomerCode=perth.
        tag(builder, "CustomerCode", "perth");
        tagField(builder, booking, BookingField.StartDate);
        tagField(builder, booking, BookingField.EndDate);
        tagField(builder, booking, BookingField.ArrivalTimeHHMM);
        tagField(builder, booking, BookingField.DepartureTimeHHMM);
        tagField(builder, booking, BookingField.CarParkCode);
        tagField(builder, booking, BookingField.ProductCode);
        tagField(builder, booking, BookingField.KeyNumber);
        tagField(builder, agent, AgentField.Code);
        closeTag(builder, "ParkingNewBookingAddOns");
    }
}

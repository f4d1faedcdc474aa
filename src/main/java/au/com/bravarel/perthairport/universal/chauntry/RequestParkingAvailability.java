package au.com.bravarel.perthairport.universal.chauntry;

/**
 * Asks which car parks are free for the stay. Only the stay's dates and times are validated; the
 * agent record is sent when set but never required.
 */
public class RequestParkingAvailability extends BaseRequest {

    /**
     * Never validated; it is the only value here that is not held in a record.
     */
    public String terminal;
    public final Record<BookingField> booking = new Record<>();
    public final Record<AgentField> agent = new Record<>();

    public RequestParkingAvailability() {
        super();
        // The car park, product and key are not known yet, so only the stay's times are required.
        booking.setRequired(BookingField.StartDate, BookingField.EndDate,
                BookingField.ArrivalTimeHHMM, BookingField.DepartureTimeHHMM);
        addValidationRecord(booking);
    }

    @Override
    public void bodyBuild(StringBuilder builder) {

        openTag(builder, "ParkingNewBookingAvailability");
        tag(builder, "CustomerCode", "perth");
        tag(builder, "Terminal", terminal);
        tagField(builder, booking, BookingField.StartDate);
        tagField(builder, booking, BookingField.EndDate);
        tagField(builder, booking, BookingField.ArrivalTimeHHMM);
        tagField(builder, booking, BookingField.DepartureTimeHHMM);
        // The agent record is not validated.
        tagField(builder, agent, AgentField.Code);
        closeTag(builder, "ParkingNewBookingAvailability");
    }
}

package au.com.bravarel.perthairport.universal.chauntry;

/**
 * Asks the price of the chosen car park and the upgrades offered for it. The stay, the car park,
 * the product and the availability key are validated; the agent record is never required.
 */
public class RequestUpgrades extends BaseRequest {

    public String terminal;
    public final Record<BookingField> booking = new Record<>();
    public final Record<AgentField> agent = new Record<>();

    public RequestUpgrades() {
        super();
        // KeyNumber is required as well, so the availability response must be read before this
        // request is built.
        booking.setRequired(BookingField.StartDate, BookingField.EndDate,
                BookingField.ArrivalTimeHHMM, BookingField.DepartureTimeHHMM,
                BookingField.CarParkCode, BookingField.ProductCode, BookingField.KeyNumber);
        addValidationRecord(booking);
    }

    @Override
    public void bodyBuild(StringBuilder builder) {

        openTag(builder, "ParkingNewBookingPriceAndUpgrades");
        tag(builder, "CustomerCode", "perth");
        // Terminal is sent here but not validated.
        tag(builder, "Terminal", terminal);
        tagField(builder, booking, BookingField.StartDate);
        tagField(builder, booking, BookingField.EndDate);
        tagField(builder, booking, BookingField.ArrivalTimeHHMM);
        tagField(builder, booking, BookingField.DepartureTimeHHMM);
        tagField(builder, booking, BookingField.CarParkCode);
        tagField(builder, booking, BookingField.ProductCode);
        tagField(builder, booking, BookingField.KeyNumber);
        // The agent code is optional.
        tagField(builder, agent, AgentField.Code);
        closeTag(builder, "ParkingNewBookingPriceAndUpgrades");
    }
}

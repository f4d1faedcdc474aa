/*
 * Builds the request that books parking paid with a stored token. The constructor gives four of
 * the records their required fields and registers each with addValidationRecord. bodyBuild then
 * writes every field of every record, set or not, between the operation's opening and closing
 * tags, in the order the calls appear.
 */
package au.com.bravarel.perthairport.universal.chauntry;

/**
 * Makes a booking paid with a card stored ahead of time. Every field the booking form asks for is
 * validated, with the stay, the product and the payment token; the agent record is never
 * required.
 */
public class MakeParkingBooking extends BaseRequest {

    public final Record<BookingField> booking = new Record<>();
    /**
     * The agent record gets no required fields and is never registered, so nothing checks it. Both
     * taggers shown skip null values, so an unset agent code is simply left out of the body.
     */
    public final Record<AgentField> agent = new Record<>();
    public final Record<CustomerField> customer = new Record<>();
    public final Record<VehicleField> vehicle = new Record<>();
    public final Record<PaymentField> payment = new Record<>();

    public MakeParkingBooking() {
        super();
        booking.setRequired(BookingField.StartDate, BookingField.EndDate,
                BookingField.ArrivalTimeHHMM, BookingField.DepartureTimeHHMM,
                BookingField.CarParkCode, BookingField.ProductCode, BookingField.KeyNumber);
        addValidationRecord(booking);

        // Missing-field messages follow this order, not the body's order: a form lacking both
        // Email and PostalZipCode reports Email first.
        customer.setRequired(CustomerField.FirstName, CustomerField.Surname, CustomerField.Email,
                CustomerField.MobileNumber, CustomerField.PostalZipCode);
        addValidationRecord(customer);

        vehicle.setRequired(VehicleField.Registration);
        addValidationRecord(vehicle);

        // setRequired replaces a record's list rather than adding to it, so a later call on
        // payment would drop PaymentToken.
        payment.setRequired(PaymentField.PaymentToken);
        addValidationRecord(payment);
    }

    @Override
    public void bodyBuild(StringBuilder builder) {

        openTag(builder, "ParkingNewBookingMake");
        tag(builder, "CustomerCode", "perth");
        tagField(builder, booking, BookingField.StartDate);
        tagField(builder, booking, BookingField.EndDate);
        tagField(builder, booking, BookingField.ArrivalTimeHHMM);
        tagField(builder, booking, BookingField.DepartureTimeHHMM);
        tagField(builder, booking, BookingField.CarParkCode);
        tagField(builder, booking, BookingField.ProductCode);
        tagField(builder, booking, BookingField.KeyNumber);
        // AddOns is written here but never required.
        tagField(builder, booking, BookingField.AddOns);

        tagField(builder, agent, AgentField.Code);

        tagField(builder, customer, CustomerField.FirstName);
        tagField(builder, customer, CustomerField.Surname);
        tagField(builder, customer, CustomerField.PostalZipCode);
        tagField(builder, customer, CustomerField.MobileNumber);
        tagField(builder, customer, CustomerField.Email);

        tagField(builder, vehicle, VehicleField.Registration);

        tagField(builder, payment, PaymentField.PaymentToken);

        closeTag(builder, "ParkingNewBookingMake");
    }
}

/*
 * Builds the body of a ParkingManageBookingCancel request from the booking number plus the
 * customer's postal code and email address. The booking and customer records are registered for
 * validate, while agent is not.
 */
package au.com.bravarel.perthairport.universal.chauntry;

public class CancelParkingBooking extends BaseRequest {

    /**
     * Optional free text, tagged as CancellationReason and never checked by validate.
     */
    public String cancellationReason;
    public final Record<BookingField> booking = new Record<>();
    public final Record<CustomerField> customer;
    public final Record<AgentField> agent;

    public CancelParkingBooking() {
        super();
        booking.setRequired(BookingField.Number);
        addValidationRecord(booking);

        customer = new Record<>();
        // The required fields are the two that bodyBuild sends: EmailAddress and PostalCode.
        customer.setRequired(CustomerField.EmailAddress, CustomerField.PostalCode);
        addValidationRecord(customer);

        // Has no required fields and is not registered, so empty agent credentials still pass
        // validate.
        agent = new Record<>();
    }

    @Override
    public void bodyBuild(StringBuilder builder) {

        openTag(builder, "ParkingManageBookingCancel");
        tag(builder, "CustomerCode", "perth");
        tag(builder, "LanguageCode", null);
        tag(builder, "CancellationReason", cancellationReason);

        tagField(builder, booking, BookingField.Number);

        tagField(builder, customer, CustomerField.PostalCode);
        tagField(builder, customer, CustomerField.EmailAddress);

        tagField(builder, agent, AgentField.Code);
        tagField(builder, agent, AgentField.Password);

        closeTag(builder, "ParkingManageBookingCancel");
    }
}

/*
 * Builds the body of a ParkingManageBookingAmend request from six field records. The constructor
 * marks required fields on five of them and registers those five with addValidationRecord, so
 * BaseRequest.validate reports missing values; vehicle is created but never registered. Callers
 * fill the records, may call validate, then call buildRequest, which runs bodyBuild through
 * whichever tagger setRequestType chose and writes the tags in the fixed order below.
 */
package au.com.bravarel.perthairport.universal.chauntry;

public class AmendParkingBooking extends BaseRequest {

    /**
     * booking is created at its declaration and the other finals in the constructor; each final
     * must be assigned exactly once there.
     */
    public final Record<BookingField> booking = new Record<>();
    public final Record<AgentField> agent;
    public final Record<CustomerField> customer;
    public final Record<VehicleField> vehicle;
    public final Record<CarParkField> carpark;
    public final Record<PaymentField> payment;

    public AmendParkingBooking() {
        super();
        // The booking is named by its Number, the identifier that bodyBuild writes.
        booking.setRequired(BookingField.Number, BookingField.StartDate, BookingField.EndDate,
                BookingField.ArrivalTimeHHMM, BookingField.DepartureTimeHHMM,
                BookingField.CarParkCode, BookingField.ProductCode, BookingField.KeyNumber);
        // Registration order fixes the order of messages from validate: booking, agent, customer,
        // carpark, then payment.
        addValidationRecord(booking);

        agent = new Record<>();
        agent.setRequired(AgentField.Code, AgentField.Password);
        addValidationRecord(agent);

        customer = new Record<>();
        customer.setRequired(CustomerField.Company, CustomerField.Title, CustomerField.FirstName,
                CustomerField.Surname, CustomerField.Address1, CustomerField.Town,
                CustomerField.PostalZipCode, CustomerField.Country, CustomerField.TelephoneNumber,
                CustomerField.Email);
        addValidationRecord(customer);

        // Not registered, so validate never reports missing vehicle details even though bodyBuild
        // still tags all four vehicle fields.
        vehicle = new Record<>();

        carpark = new Record<>();
        carpark.setRequired(CarParkField.AccessNumber, CarParkField.AccessCardType);
        addValidationRecord(carpark);
        payment = new Record<>();
        // Only the token is required; the card fields tagged in bodyBuild are optional as far as
        // validate is concerned.
        payment.setRequired(PaymentField.PaymentToken);
        addValidationRecord(payment);
    }

    /**
     * Every listed field is passed to tagField, optional ones included; how an unset field appears
     * in the output is left to the tagger.
     */
    @Override
    public void bodyBuild(StringBuilder builder) {

        openTag(builder, "ParkingManageBookingAmend");
        // CustomerCode is the fixed value "perth", not taken from any record.
        tag(builder, "CustomerCode", "perth");
        // LanguageCode is always given a null value.
        tag(builder, "LanguageCode", null);
        tagField(builder, booking, BookingField.StartDate);
        tagField(builder, booking, BookingField.EndDate);
        tagField(builder, booking, BookingField.ArrivalTimeHHMM);
        tagField(builder, booking, BookingField.DepartureTimeHHMM);
        tagField(builder, booking, BookingField.CarParkCode);
        tagField(builder, booking, BookingField.ProductCode);
        tagField(builder, booking, BookingField.Number);
        tagField(builder, booking, BookingField.KeyNumber);
        tagField(builder, booking, BookingField.PromotionalCode);
        tagField(builder, booking, BookingField.AffiliateBookingReference);
        tagField(builder, booking, BookingField.SendEmailConfirmation);
        tagField(builder, booking, BookingField.AddOns);

        // The agent credentials go into the body here, separately from the username and password
        // handed to buildRequest.
        tagField(builder, agent, AgentField.Code);
        tagField(builder, agent, AgentField.Password);

        tagField(builder, customer, CustomerField.Company);
        tagField(builder, customer, CustomerField.Title);
        tagField(builder, customer, CustomerField.FirstName);
        tagField(builder, customer, CustomerField.Surname);
        tagField(builder, customer, CustomerField.Address1);
        tagField(builder, customer, CustomerField.Address2);
        tagField(builder, customer, CustomerField.Address3);
        tagField(builder, customer, CustomerField.Town);
        tagField(builder, customer, CustomerField.County);
        tagField(builder, customer, CustomerField.PostalZipCode);
        tagField(builder, customer, CustomerField.Country);
        tagField(builder, customer, CustomerField.TelephoneNumber);
        tagField(builder, customer, CustomerField.MobileNumber);
        tagField(builder, customer, CustomerField.Email);
        tagField(builder, customer, CustomerField.OutboundFlightNumber);
        tagField(builder, customer, CustomerField.InboundFlightNumber);
        tagField(builder, customer, CustomerField.SubscribeToNewsletter);
        tagField(builder, customer, CustomerField.SubscribeToSpecialOffers);
        tagField(builder, customer, CustomerField.FrequentFlyerNumber);
        tagField(builder, customer, CustomerField.PNR);

        tagField(builder, vehicle, VehicleField.Registration);
        tagField(builder, vehicle, VehicleField.Make);
        tagField(builder, vehicle, VehicleField.Model);
        tagField(builder, vehicle, VehicleField.Color);

        tagField(builder, carpark, CarParkField.AccessNumber);
        tagField(builder, carpark, CarParkField.AccessCardType);

        tagField(builder, payment, PaymentField.CardNumber);
        tagField(builder, payment, PaymentField.CardExpiryMM);
        tagField(builder, payment, PaymentField.CardExpiryYY);
        tagField(builder, payment, PaymentField.CardStartMM);
        tagField(builder, payment, PaymentField.CardStartYY);
        tagField(builder, payment, PaymentField.CardIssueNumber);
        tagField(builder, payment, PaymentField.CardNameOnCard);
        tagField(builder, payment, PaymentField.CardTypeDescription);
        tagField(builder, payment, PaymentField.CardSecurityCode);
        tagField(builder, payment, PaymentField.PaymentToken);

        // Must use the same name as the openTag call above.
        closeTag(builder, "ParkingManageBookingAmend");
    }
}

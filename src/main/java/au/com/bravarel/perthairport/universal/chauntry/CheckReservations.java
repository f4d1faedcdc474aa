/*
 * Builds the body of a ManageBookingCheckReservations request from a customer record and an agent
 * record; only the customer record is registered for validate.
 */
package au.com.bravarel.perthairport.universal.chauntry;

public class CheckReservations extends BaseRequest {

    public final Record<CustomerField> customer = new Record<>();
    public final Record<AgentField> agent;

    public CheckReservations() {
        super();
        // Only ClientEmail and PostCode are required; the name, flight number, frequent flyer and
        // PNR fields are tagged but never checked by validate.
        customer.setRequired(CustomerField.ClientEmail, CustomerField.PostCode);
        addValidationRecord(customer);
        // Agent has no required fields and is not registered.
        agent = new Record<>();
    }

    @Override
    public void bodyBuild(StringBuilder builder) {

        openTag(builder, "ManageBookingCheckReservations");
        tag(builder, "CustomerCode", "perth");
        tag(builder, "LanguageCode", null);
        tagField(builder, customer, CustomerField.FirstName);
        tagField(builder, customer, CustomerField.Surname);
        tagField(builder, customer, CustomerField.PostCode);
        tagField(builder, customer, CustomerField.ClientEmail);
        tagField(builder, customer, CustomerField.InboundFlightNumber);
        tagField(builder, customer, CustomerField.FrequentFlyerNumber);
        tagField(builder, customer, CustomerField.PNR);
        tagField(builder, agent, AgentField.Code);
        tagField(builder, agent, AgentField.Password);
        closeTag(builder, "ManageBookingCheckReservations");
    }
}

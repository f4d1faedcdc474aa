/*
 * Assembles a full new-booking request by nesting five section objects inside a
 * BookingsNewBookingMake element. bodyBuild calls each section's own bodyBuild in a fixed order:
 * common header, parking lines, payment, personal details and vehicle. It then writes an empty
 * MakeBookingMiscData element.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

import au.com.bravarel.perthairport.universal.chauntry.BaseRequest;

public class MakeBooking extends BaseRequest {

    private final BookingCommon bookingCommon;
    private final ParkingRequest parkingRequest;
    private final Payment payment;
    private final PersonalDetails personalDetails;
    private final Vehicle vehicle;

    /**
     * The sections are stored by reference without null checks, so each must be non-null before
     * bodyBuild runs. Values set on them after construction still appear in the output.
     */
    public MakeBooking (BookingCommon bc,
                        ParkingRequest pr,
                        Payment pay,
                        PersonalDetails pd,
                        Vehicle v,
                        int rt) {
        this.bookingCommon    = bc;
        this.parkingRequest   = pr;
        this.payment          = pay;
        this.personalDetails  = pd;
        this.vehicle          = v;
        setRequestType(rt);
    }

    public void bodyBuild(StringBuilder rb) {

        openTag(rb, "BookingsNewBookingMake");

        bookingCommon.bodyBuild(rb);
        parkingRequest.bodyBuild(rb);
        payment.bodyBuild(rb);
        personalDetails.bodyBuild(rb);
        vehicle.bodyBuild(rb);

        openTag(rb, "MakeBookingMiscData");
        // Nothing to tag here
        closeTag(rb, "MakeBookingMiscData");

        closeTag(rb, "BookingsNewBookingMake");

    }
}

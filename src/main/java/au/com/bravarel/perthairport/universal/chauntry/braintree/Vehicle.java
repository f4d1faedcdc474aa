/*
 * Holds the registration, make, model and colour of the customer's vehicle in a keyed record and
 * writes them, in that order, as a Vehicle element. MakeBooking writes this section last, just
 * before its empty misc element.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

import au.com.bravarel.perthairport.universal.chauntry.BaseRequest;
import au.com.bravarel.perthairport.universal.chauntry.Record;

public class Vehicle extends BaseRequest {

    private final Record<BTVehicleField> vehicleRequest = new Record<BTVehicleField>();

    /**
     * No setRequired call is made, so no vehicle field is named required.
     */
    public Vehicle (int restType) {
        addValidationRecord(vehicleRequest);
        setRequestType(restType);
    }

    public void bodyBuild(StringBuilder rb) {

        openTag(rb, "Vehicle");
        tagField(rb, vehicleRequest, BTVehicleField.Registration);
        tagField(rb, vehicleRequest, BTVehicleField.Make);
        tagField(rb, vehicleRequest, BTVehicleField.Model);
        tagField(rb, vehicleRequest, BTVehicleField.Color);
        closeTag(rb, "Vehicle");

    }

    public void set(BTVehicleField indexName, String val) {
        vehicleRequest.set(indexName, val);
    }

}

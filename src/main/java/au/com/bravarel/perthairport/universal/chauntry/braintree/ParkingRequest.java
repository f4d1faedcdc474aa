/*
 * Wraps a list of parking lines in a ParkingRequest element, writing each DTOParkingRequest in
 * list order. The list is held by reference and must be non-null at bodyBuild, and an empty list
 * yields an element with no children.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

import au.com.bravarel.perthairport.universal.chauntry.BaseRequest;

import java.util.ArrayList;

public class ParkingRequest extends BaseRequest {

    private final ArrayList<DTOParkingRequest> dtoParkingRequests;

    public ParkingRequest (ArrayList<DTOParkingRequest> ar, int restType) {
        dtoParkingRequests = ar;
        setRequestType(restType);
    }

    public void bodyBuild(StringBuilder rb) {
        openTag(rb, "ParkingRequest");
        for (int ii = 0; ii < dtoParkingRequests.size(); ii++) {
            dtoParkingRequests.get(ii).bodyBuild(rb);
        }
        closeTag(rb, "ParkingRequest");
    }

}

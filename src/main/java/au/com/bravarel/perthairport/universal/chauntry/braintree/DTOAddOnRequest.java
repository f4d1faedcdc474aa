/*
 * Builds one add-on entry, holding a code and a quantity in a keyed record and writing them inside
 * a DTOAddonRequest element. DTOParkingRequest writes each of its add-ons through this bodyBuild.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

import au.com.bravarel.perthairport.universal.chauntry.BaseRequest;
import au.com.bravarel.perthairport.universal.chauntry.Record;

public class DTOAddOnRequest extends BaseRequest {

    private final Record<DTOAddOnRequestField> dtoAddOnRequest = new Record<DTOAddOnRequestField>();

    public DTOAddOnRequest (int restType) {
        // setRequired is called with no fields, so neither Code nor Quantity is listed as
        // required.
        dtoAddOnRequest.setRequired();
        addValidationRecord(dtoAddOnRequest);
        setRequestType(restType);
    }

    public void bodyBuild(StringBuilder rb) {

        openTag(rb, "DTOAddonRequest");
        tagField(rb, dtoAddOnRequest, DTOAddOnRequestField.Code);
        tagField(rb, dtoAddOnRequest, DTOAddOnRequestField.Quantity);
        closeTag(rb, "DTOAddonRequest");

    }

    public void set(DTOAddOnRequestField indexName, String val) {
        dtoAddOnRequest.set(indexName, val);
    }

}

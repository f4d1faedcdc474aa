/*
 * Keys for an add-on entry; toString gives the wire names "code" and "quantity".
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

public enum DTOAddOnRequestField {

    Code            ("code"),
    Quantity        ("quantity");

    public String toString() {
        return fieldName;
    }

    private final String fieldName;

    private DTOAddOnRequestField(String fn) {
        fieldName = fn;
    }

}

/*
 * Agent credential fields for request records; toString returns the tag names AgentCode and
 * AgentPassword.
 */
package au.com.bravarel.perthairport.universal.chauntry;

public enum AgentField {

    Code("AgentCode"),
    Password("AgentPassword");

    private final String mFieldName;

    AgentField(String fieldName) {
        mFieldName = fieldName;
    }

    @Override
    public String toString() {
        return mFieldName;
    }
}

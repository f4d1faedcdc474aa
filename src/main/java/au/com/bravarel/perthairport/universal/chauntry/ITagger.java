package au.com.bravarel.perthairport.universal.chauntry;

/**
 * This interface is given descriptions of tags that are being built, resulting in
 * a delivery package, typically as a POST variable structure or SOAP XML.
 */

public interface ITagger{
    /**
     * Implementations append to the builder in call order, so open and close calls must be
     * balanced by the caller.
     */
    void openTag(StringBuilder builder, String fieldName);
    void emptyTag(StringBuilder builder, String fieldName);
    void closeTag(StringBuilder builder, String fieldName);
    void tag(StringBuilder builder, String fieldName, Object value);
    <T extends Enum<T>> void tagField(StringBuilder builder, Record<T> record, T field);
    /**
     * combines content where necessary building and returns a complete message for the
     * relevant transport type
     */
    String buildRequest(String username, String password, String content);
}

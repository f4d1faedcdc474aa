package au.com.bravarel.perthairport.universal.chauntry;

/**
 * Writes the request as SOAP XML: one element per field, the operation element in the service's
 * namespace, and an envelope whose header carries the agent credentials. Unset (null) values are
 * left out; a value that is a CDATA section is written as it is, any other value is escaped.
 */
public class SoapTagger implements ITagger {

    /**
     * Used on both the operation element and the authentication header; changing it changes both.
     */
    public static final String kNamespace = "http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/";

    /**
     * The body is expected to be built into its own empty builder, so the first element opened
     * gets the namespace.
     */
    @Override
    public void openTag(StringBuilder builder, String fieldName) {
        // The first element of the body is the operation, which carries the namespace.
        boolean operation = builder.length() == 0;
        builder.append('<').append(fieldName);
        if (operation) {
            builder.append(" xmlns=\"").append(kNamespace).append('"');
        }
        builder.append('>');
    }

    @Override
    public void emptyTag(StringBuilder builder, String fieldName) {
        // A self-closing element with no value, e.g. "<Extras/>".
        builder.append('<').append(fieldName).append("/>");
    }

    @Override
    public void closeTag(StringBuilder builder, String fieldName) {
        builder.append("</").append(fieldName).append('>');
    }

    @Override
    public void tag(StringBuilder builder, String fieldName, Object value) {
        // Null writes nothing, while an empty string writes an empty element such as "<X></X>".
        if (value == null) {
            return;
        }
        String text = value.toString();
        builder.append('<').append(fieldName).append('>');
        // Only the start of the value is tested, so a value beginning "<![CDATA[" goes out
        // unchanged, including anything after its end marker.
        builder.append(text.startsWith("<![CDATA[") ? text : escape(text));
        builder.append("</").append(fieldName).append('>');
    }

    @Override
    public <T extends Enum<T>> void tagField(StringBuilder builder, Record<T> record, T field) {
        // The enum's toString supplies the element name.
        tag(builder, field.toString(), record.get(field));
    }

    @Override
    public String buildRequest(String username, String password, String content) {
        // The content goes in unescaped because each value was escaped as it was tagged.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
                + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Header>"
                + "<AuthenticationHeader xmlns=\"" + kNamespace + "\">"
                + "<Username>" + escape(username) + "</Username>"
                + "<Password>" + escape(password) + "</Password>"
                + "</AuthenticationHeader>"
                + "</soap:Header>"
                + "<soap:Body>" + content + "</soap:Body>"
                + "</soap:Envelope>";
    }

    /**
     * Escapes all five predefined XML entities, e.g. "Tom & Jerry's" becomes "Tom &amp;
     * Jerry&apos;s".
     */
    static String escape(String text) {
        StringBuilder escaped = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&apos;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}

package au.com.bravarel.perthairport.universal.chauntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Writes the request as form variables (name=value joined by '&', URL-encoded), led by the agent
 * credentials. Elements have no meaning here, so opening and closing tags write nothing; unset
 * (null) values are left out and an empty tag is an empty variable.
 */
public class PostTagger implements ITagger {

    /**
     * Form variables have no nesting, so the operation name is not sent in this format.
     */
    @Override
    public void openTag(StringBuilder builder, String fieldName) {
    }

    @Override
    public void emptyTag(StringBuilder builder, String fieldName) {
        // An empty tag becomes "name=" rather than being dropped.
        tag(builder, fieldName, "");
    }

    @Override
    public void closeTag(StringBuilder builder, String fieldName) {
    }

    @Override
    public void tag(StringBuilder builder, String fieldName, Object value) {
        // Null means unset and writes nothing; an empty string still writes "name=".
        if (value == null) {
            return;
        }
        // The '&' goes only between variables, never before the first one.
        if (builder.length() > 0) {
            builder.append('&');
        }
        // Name and value are both encoded, e.g. the value "a b&c" becomes "a+b%26c".
        builder.append(encode(fieldName)).append('=').append(encode(value.toString()));
    }

    @Override
    public <T extends Enum<T>> void tagField(StringBuilder builder, Record<T> record, T field) {
        tag(builder, field.toString(), record.get(field));
    }

    @Override
    public String buildRequest(String username, String password, String content) {
        StringBuilder builder = new StringBuilder();
        tag(builder, "Username", username);
        tag(builder, "Password", password);
        // The content is already encoded variables and goes after the credentials.
        if (!content.isEmpty()) {
            builder.append('&').append(content);
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            // Every Java platform supports UTF-8, so the catch only turns a checked exception into
            // an unchecked one.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

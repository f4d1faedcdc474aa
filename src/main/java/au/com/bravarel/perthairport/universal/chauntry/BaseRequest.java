package au.com.bravarel.perthairport.universal.chauntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for structured API requests
 */
public abstract class BaseRequest {

    public static final int kPostRequest = 0;
    public static final int kSoapRequest = 1;

    /**
     * Override to provide the built string containing body values
     *
     * @param builder request string builder
     */
    protected abstract void bodyBuild(StringBuilder builder);

    /**
     * Records are checked in the order they were added.
     */
    private final List<Record> mValidateRecords = new ArrayList<>();

    /**
     * Defaults to POST encoding until setRequestType is called. Call setRequestType before
     * buildRequest, because the tagger is chosen at build time.
     */
    protected ITagger mTagger = new PostTagger();

    protected void addValidationRecord(Record record) {
        mValidateRecords.add(record);
    }

    protected <T extends Enum<T>> void tagField(StringBuilder builder, Record<T> record, T field) {
        mTagger.tagField(builder, record, field);
    }

    protected void tag(StringBuilder builder, String fieldName, Object value) {
        mTagger.tag(builder, fieldName, value);
    }

    protected void openTag(StringBuilder builder, String fieldName) {
        mTagger.openTag(builder, fieldName);
    }

    protected void emptyTag(StringBuilder builder, String fieldName) {
        mTagger.emptyTag(builder, fieldName);
    }

    protected void closeTag(StringBuilder builder, String fieldName) {
        mTagger.closeTag(builder, fieldName);
    }

    /**
     * Builds the complete request as a string
     *
     * @param username agent username
     * @param password agent password
     * @return request body string
     */
    public String buildRequest(String username, String password) {
        // The body is built fresh on each call, so field changes made after a previous build are
        // picked up.
        StringBuilder builder = new StringBuilder();
        bodyBuild(builder);
        return mTagger.buildRequest(username, password, builder.toString());
    }

    /**
     * Checks the required fields of every registered record.
     *
     * @param strict passed on to each record's check
     * @return messages collected from all records
     */
    public List<String> validate(boolean strict) {
        List<String> messages = new ArrayList<>();
        for (Record record : mValidateRecords) {
            List<String> sub = record.checkRequired(strict);
            messages.addAll(sub);
        }
        return messages;
    }

    public void setRequestType(int type) {
        // any type other than kPostRequest selects SOAP
        mTagger = type == kPostRequest ? new PostTagger() : new SoapTagger();
    }

}

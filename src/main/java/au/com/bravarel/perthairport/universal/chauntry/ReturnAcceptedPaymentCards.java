package au.com.bravarel.perthairport.universal.chauntry;

/**
 * Asks which payment cards the booking service accepts; it has no fields to fill.
 */
public class ReturnAcceptedPaymentCards extends BaseRequest {

    /**
     * No validation record is added, so nothing can be missing.
     */
    @Override
    public void bodyBuild(StringBuilder builder) {
        openTag(builder, "MiscAcceptedPaymentCards");
        tag(builder, "CustomerCode", "perth");
        closeTag(builder, "MiscAcceptedPaymentCards");
    }
}

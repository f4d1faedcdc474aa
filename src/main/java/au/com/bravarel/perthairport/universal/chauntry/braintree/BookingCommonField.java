/*
 * Lists the fifteen header keys written inside the Common element. toString returns the wire key,
 * so UserBrowserUserAgent becomes "user_browser_useragent".
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

public enum BookingCommonField {

    CustomerCode                    ("customer_code"),
    LanguageCode                    ("language_code"),
    AgentCode                       ("agent_code"),
    AgentPassword                   ("agent_password"),
    ParkspaceID                     ("parkspace_id"),
    ParkspaceInitials               ("parkspace_initials"),
    ApplicationSessionId            ("application_session_id"),
    MobileDeviceYN                  ("mobile_device_YN"),
    Source                          ("source"),
    OriginalAgent                   ("original_agent"),
    UserIpAddress                   ("user_ip_address"),
    UserBrowserUserAgent            ("user_browser_useragent"),
    UserBrowserReferer              ("user_browser_referer"),
    Question1Code                   ("question1_code"),
    Question1Text                   ("question1_text");

    /**
     * Returns the wire key, so the constant's own identifier, such as ParkspaceID, is available
     * only through name().
     */
    public String toString() {
        return fieldName;
    }

    private final String fieldName;

    private BookingCommonField(String fn) {
        fieldName = fn;
    }

}

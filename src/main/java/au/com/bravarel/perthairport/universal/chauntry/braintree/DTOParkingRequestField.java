/*
 * Keys for one parking line, written by DTOParkingRequest; toString returns the wire key. Some
 * keys are snake_case, such as "car_park_access_number", while others keep their own case, such as
 * "CategoryCode" and "KeyNumber". Each string must therefore be kept exactly as listed rather than
 * derived from the constant name.
 */
package au.com.bravarel.perthairport.universal.chauntry.braintree;

public enum DTOParkingRequestField {

    CarParkAccessNumber                     ("car_park_access_number"),
    CarParkAccessCardType                   ("car_park_access_card_type"),
    PreferredBayNumber                      ("preferred_bay_number"),
    BayShowName                             ("bay_show_name"),
    BayNameToUse                            ("bay_name_to_use"),
    PurposeOfTravel                         ("purpose_of_travel"),
    VehicleQuantity                         ("vehicle_quantity"),
    AwardDays                               ("award_days"),
    EventDates                              ("event_dates"),
    EventCode                               ("event_code"),
    EventGroup                              ("event_group"),
    EventHall                               ("event_hall"),
    EventStandNumber                        ("event_standNumber"),
    EventStandName                          ("event_standName"),
    Coupons                                 ("coupons"),
    CouponsName                             ("coupons_name"),
    /**
     * Several constants are sent under keys that differ from their names: TerminalCode as
     * "terminal", ArrivalTimeHHMM as "start_time_hhmm" and DepartureTimeHHMM as "end_time_hhmm".
     */
    TerminalCode                            ("terminal"),
    StartDate                               ("start_date_ddmmyyyy"),
    EndDate                                 ("end_date_ddmmyyyy"),
    ArrivalTimeHHMM                         ("start_time_hhmm"),
    DepartureTimeHHMM                       ("end_time_hhmm"),
    /**
     * CarParkCode goes out as the bare key "code", the same string DTOAddOnRequestField.Code uses,
     * although each is written inside its own element.
     */
    CarParkCode                             ("code"),
    ProductCode                             ("product_code"),
    CategoryCode                            ("CategoryCode"),
    NumberOfPassengers                      ("number_of_passengers"),
    NumberOfHours                           ("number_of_hours"),
    KeyNumber                               ("KeyNumber"),
    /**
     * PromotionalCode and PromotionCode are two separate keys, and DTOParkingRequest writes both.
     */
    PromotionalCode                         ("PromotionalCode"),
    PromotionCode                           ("PromotionCode"),
    AffiliateBookingReference               ("AffiliateBookingReference"),
    SendEmailConfirmation                   ("SendEmailConfirmation");

    public String toString() {
        return fieldName;
    }

    private final String fieldName;

    private DTOParkingRequestField(String fn) {
        fieldName = fn;
    }

}

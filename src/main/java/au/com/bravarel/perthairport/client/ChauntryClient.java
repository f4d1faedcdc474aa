package au.com.bravarel.perthairport.client;

import android.util.Log;

import au.com.bravarel.perthairport.universal.chauntry.BaseRequest;
import au.com.bravarel.perthairport.universal.chauntry.MakeParkingBooking;
import au.com.bravarel.perthairport.universal.chauntry.RequestAddOns;
import au.com.bravarel.perthairport.universal.chauntry.RequestParkingAvailability;
import au.com.bravarel.perthairport.universal.chauntry.RequestUpgrades;
import au.com.bravarel.perthairport.universal.chauntry.ReturnAcceptedPaymentCards;
import au.com.bravarel.perthairport.universal.chauntry.XmlResponse;
import au.com.bravarel.perthairport.universal.chauntry.braintree.MakeBooking;

import ca.g_2;

import ec.b0_2;
import ec.f0_2;
import ec.h0_2;
import ec.z_2;

import ja.i_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import qc.d_2;
import qc.p_2;

import sc.a_2;
import sc.k_2;
import sc.o_2;

public class ChauntryClient {

    private final ParkingService parkingService;

    public ChauntryClient() {
        // Applies a 20 second timeout to every parking request.
        b0_2 httpClient = new b0_2.b_2()
                .d(20, TimeUnit.SECONDS)
                .b();

        parkingService = new p_2.b_2()
                .d("https://parking.bookings.example/bookingws3/")
                // Requests are sent as SOAP XML; responses are handed back as raw streams.
                .b(new d_2.a_2() {
                    // The SOAP body is built lazily and cached, so credentials and XML are
                    // produced once even though length and write both need it.
                    private f0_2 buildRequestBody(Object object) throws IOException {
                        return new f0_2() {
                            private byte[] bodyBytes;
                            private void ensureBytes() {
                                if(bodyBytes == null) try {
                                    // Each request object must be a BaseRequest; any other type
                                    // fails with a ClassCastException when the body is first used.
                                    bodyBytes = ((BaseRequest)object).buildRequest("USERNAME_PLACEHOLDER","PASSWORD_PLACEHOLDER").getBytes("UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("ChauntryClient", "Error encoding SOAP string.", e);
                                }
                            }
                            // A length of -1 signals unknown length when encoding failed; writing
                            // would then fail since bodyBytes stays null.
                            @Override public long a() { ensureBytes(); return bodyBytes!=null ? bodyBytes.length : -1l; }
                            @Override public z_2 b() { return z_2.c("text/xml"); }
                            @Override public void h(oc.d_2 sink) throws IOException { ensureBytes(); sink.write(bodyBytes); }
                        };
                    }

                    @Override public d_2<?, f0_2> a(Type type, Annotation[] annotations, Annotation[] methodAnnotations, p_2 retrofit) {
                        return (o) -> this.buildRequestBody(o);
                    }

                    @Override public d_2<h0_2, ?> b(Type type, Annotation[] annotations, p_2 retrofit) {
                        // Responses are returned as the raw body stream, and each parse method
                        // reads it through XmlResponse using its own result element name.
                        return (rb) -> rb.h();
                    }
                })
                .a(g_2.d())
                .g(httpClient)
                .e()
                .d(ParkingService.class);
    }

    private static XmlResponse parseBookingResult(InputStream response) throws Exception {
        return new XmlResponse(response, "BookingsNewBookingMakeResult");
    }

    private i_2 makeBooking2(MakeBooking request) throws Exception {
        return parkingService.makeBooking(request).s(response -> parseBookingResult(response));
    }

    private static XmlResponse parseParkingBookingResult(InputStream response) throws Exception {
        return new XmlResponse(response, "ParkingNewBookingMakeResult");
    }

    private i_2 makeParkingBooking2(MakeParkingBooking request) throws Exception {
        return parkingService.makeParkingBooking(request).s(response -> parseParkingBookingResult(response));
    }

    private static XmlResponse parseAddOnsResult(InputStream response) throws Exception {
        return new XmlResponse(response, "ParkingNewBookingAddOnsResult");
    }

    private i_2 requestAddOns2(RequestAddOns request) throws Exception {
        return parkingService.requestAddOns(request).s(response -> parseAddOnsResult(response));
    }

    private static XmlResponse parseAvailabilityResult(InputStream response) throws Exception {
        return new XmlResponse(response, "ParkingNewBookingAvailabilityResult");
    }

    private i_2 requestParkingAvailability2(RequestParkingAvailability request) throws Exception {
        return parkingService.requestParkingAvailability(request).s(response -> parseAvailabilityResult(response));
    }

    private static XmlResponse parseUpgradesResult(InputStream response) throws Exception {
        return new XmlResponse(response, "ParkingNewBookingPriceAndUpgradesResult");
    }

    private i_2 requestUpgrades2(RequestUpgrades request) throws Exception {
        return parkingService.requestUpgrades(request).s(response -> parseUpgradesResult(response));
    }

    /**
     * Runs the request only when validation reports no invalid fields; otherwise, or if building
     * the call throws, an error stream is returned instead of throwing.
     */
    private i_2<XmlResponse> executeIfValid(BaseRequest request, Callable<i_2<XmlResponse>> successCallable) {
        List<String> invalidFields = request.validate(true);

        if (invalidFields.size() == 0) {
            try {
                return successCallable.call();
            } catch (Exception e) {
                return i_2.i(e);
            }
        }

        // Validation failures do not say which fields were missing, although the list is available
        // above.
        return i_2.i(new Exception("Request is missing mandatory fields."));
    }

    // API request functions

    public i_2<XmlResponse> submitBooking(MakeBooking booking2) {
        Log.d("ChauntryClient", "makeBooking begin");
        return executeIfValid(booking2, () -> makeBooking2(booking2));
    }

    public i_2<XmlResponse> submitParkingBooking(MakeParkingBooking booking) {
        return executeIfValid(booking, () -> makeParkingBooking2(booking));
    }

    public i_2<XmlResponse> submitAddOns(RequestAddOns addOns) {
        return executeIfValid(addOns, () -> requestAddOns2(addOns));
    }

    public i_2<XmlResponse> submitAvailabilityRequest(RequestParkingAvailability availability) {
        return executeIfValid(availability, () -> requestParkingAvailability2(availability));
    }

    public i_2<XmlResponse> submitUpgradesRequest(RequestUpgrades upgrades) { return executeIfValid(upgrades, () -> requestUpgrades2(upgrades)); }

    // Service Interface

    private interface ParkingService {
        /**
         * Every operation posts to the same endpoint; the SOAPAction header alone selects which
         * operation runs.
         */
        @k_2("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/BookingsNewBookingMake\"")
        @o_2("ServiceParkspaceMaster201803.asmx")
        i_2<InputStream> makeBooking(@a_2 MakeBooking body);
        @k_2("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/ParkingNewBookingMake\"")
        @o_2("ServiceParkspaceMaster201803.asmx")
        i_2<InputStream> makeParkingBooking(@a_2 MakeParkingBooking body);
        @k_2("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/ParkingNewBookingAddOns\"")
        @o_2("ServiceParkspaceMaster201803.asmx")
        i_2<InputStream> requestAddOns(@a_2 RequestAddOns body);
        @k_2("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/ParkingNewBookingAvailability\"")
        @o_2("ServiceParkspaceMaster201803.asmx")
        i_2<InputStream> requestParkingAvailability(@a_2 RequestParkingAvailability body);
        @k_2("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/ParkingNewBookingPriceAndUpgrades\"")
        @o_2("ServiceParkspaceMaster201803.asmx")
        i_2<InputStream> requestUpgrades(@a_2 RequestUpgrades body);
        @k_2("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/MiscAcceptedPaymentCards\"")
        @o_2("ServiceParkspaceMaster201803.asmx")
        i_2<InputStream> returnAcceptedPaymentCards(@a_2 ReturnAcceptedPaymentCards body);
    }
}

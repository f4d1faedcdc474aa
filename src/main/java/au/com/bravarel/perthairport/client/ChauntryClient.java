/*
 * Sends parking and booking operations to a SOAP web service and hands back each reply as an
 * XmlResponse tied to that operation's result element. A custom Retrofit converter asks every
 * request object to render its own SOAP XML with the service credentials, and passes each response
 * on as an unread byte stream. Public submit methods first run the request's validate(true), and
 * only when it reports no invalid fields is the call built. Every operation posts to one endpoint
 * and is told apart only by its SOAPAction header.
 */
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

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MediaType;

import io.reactivex.Observable;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;

import retrofit2.Converter;
import retrofit2.Retrofit;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class ChauntryClient {

    private final ParkingService parkingService;

    public ChauntryClient() {
        // Only the read timeout is raised, to 20 seconds; connect and write timeouts keep OkHttp's
        // defaults.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        // The parking.soap.url property can replace the base URL, which must end in a slash for
        // Retrofit to accept it.
        parkingService = new Retrofit.Builder()
                .baseUrl(System.getProperty("parking.soap.url", "https://parking.bookings.example/bookingws3/"))
                // Requests are sent as SOAP XML; responses are handed back as raw streams.
                .addConverterFactory(new Converter.Factory() {
                    // The XML is rendered lazily and cached in bodyBytes, so contentLength and
                    // writeTo see the same bytes and a repeated write reuses them instead of
                    // rebuilding.
                    private RequestBody buildRequestBody(Object object) throws IOException {
                        return new RequestBody() {
                            private byte[] bodyBytes;
                            private void ensureBytes() {
                                if(bodyBytes == null) try {
                                    // Every body object is cast to BaseRequest, so a body of any
                                    // other type fails here with ClassCastException.
                                    bodyBytes = ((BaseRequest)object).buildRequest("USERNAME_PLACEHOLDER","PASSWORD_PLACEHOLDER").getBytes("UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("ChauntryClient", "Error encoding SOAP string.", e);
                                }
                            }
                            // -1 tells OkHttp the length is unknown, which happens only when UTF-8
                            // encoding failed.
                            @Override public long contentLength() { ensureBytes(); return bodyBytes!=null ? bodyBytes.length : -1l; }
                            @Override public MediaType contentType() { return MediaType.get("text/xml"); }
                            @Override public void writeTo(BufferedSink sink) throws IOException { ensureBytes(); sink.write(bodyBytes); }
                        };
                    }

                    // One converter serves every body type and ignores the declared type and
                    // annotations.
                    @Override public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
                        return (o) -> this.buildRequestBody(o);
                    }

                    @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
                        // The stream is returned unread, and the XmlResponse constructor consumes
                        // it later in each map step.
                        return (rb) -> rb.byteStream();
                    }
                })
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
                .create(ParkingService.class);
    }

    /**
     * Each parser names the result element for its operation as the SOAP action name plus Result.
     * For example, BookingsNewBookingMake reads BookingsNewBookingMakeResult, so renaming an
     * action means changing its name here too.
     */
    private static XmlResponse parseBookingResult(InputStream response) throws Exception {
        return new XmlResponse(response, "BookingsNewBookingMakeResult");
    }

    private Observable<XmlResponse> sendBooking(MakeBooking request) throws Exception {
        return parkingService.makeBooking(request).map(response -> parseBookingResult(response));
    }

    private static XmlResponse parseParkingBookingResult(InputStream response) throws Exception {
        return new XmlResponse(response, "ParkingNewBookingMakeResult");
    }

    private Observable<XmlResponse> sendParkingBooking(MakeParkingBooking request) throws Exception {
        return parkingService.makeParkingBooking(request).map(response -> parseParkingBookingResult(response));
    }

    private static XmlResponse parseAddOnsResult(InputStream response) throws Exception {
        return new XmlResponse(response, "ParkingNewBookingAddOnsResult");
    }

    private Observable<XmlResponse> sendAddOnsRequest(RequestAddOns request) throws Exception {
        return parkingService.requestAddOns(request).map(response -> parseAddOnsResult(response));
    }

    private static XmlResponse parseAvailabilityResult(InputStream response) throws Exception {
        return new XmlResponse(response, "ParkingNewBookingAvailabilityResult");
    }

    private Observable<XmlResponse> sendAvailabilityRequest(RequestParkingAvailability request) throws Exception {
        return parkingService.requestParkingAvailability(request).map(response -> parseAvailabilityResult(response));
    }

    private static XmlResponse parseUpgradesResult(InputStream response) throws Exception {
        return new XmlResponse(response, "ParkingNewBookingPriceAndUpgradesResult");
    }

    private Observable<XmlResponse> sendUpgradesRequest(RequestUpgrades request) throws Exception {
        return parkingService.requestUpgrades(request).map(response -> parseUpgradesResult(response));
    }

    /**
     * validate(true) returns the names of invalid fields, and any entry means no request is built;
     * the caller gets an error that does not list them. The callable only assembles the
     * Observable, so nothing is sent until subscription. An exception while building becomes an
     * error Observable instead of being thrown.
     */
    private Observable<XmlResponse> executeIfValid(BaseRequest request, Callable<Observable<XmlResponse>> successCallable) {
        List<String> invalidFields = request.validate(true);

        if (invalidFields.size() == 0) {
            try {
                return successCallable.call();
            } catch (Exception e) {
                return Observable.error(e);
            }
        }

        return Observable.error(new Exception("Request is missing mandatory fields."));
    }

    // API request functions

    public Observable<XmlResponse> submitBooking(MakeBooking booking) {
        Log.d("ChauntryClient", "makeBooking begin");
        return executeIfValid(booking, () -> sendBooking(booking));
    }

    public Observable<XmlResponse> submitParkingBooking(MakeParkingBooking booking) {
        return executeIfValid(booking, () -> sendParkingBooking(booking));
    }

    public Observable<XmlResponse> submitAddOns(RequestAddOns addOns) {
        return executeIfValid(addOns, () -> sendAddOnsRequest(addOns));
    }

    public Observable<XmlResponse> submitAvailabilityRequest(RequestParkingAvailability availability) {
        return executeIfValid(availability, () -> sendAvailabilityRequest(availability));
    }

    public Observable<XmlResponse> submitUpgradesRequest(RequestUpgrades upgrades) { return executeIfValid(upgrades, () -> sendUpgradesRequest(upgrades)); }

    // Service Interface

    private interface ParkingService {
        /**
         * These methods return the body type rather than Response, so Retrofit's RxJava adapter
         * signals a non-2xx reply, such as a SOAP fault sent with status 500, as an HttpException
         * instead of passing it to XmlResponse.
         */
        @Headers("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/BookingsNewBookingMake\"")
        @POST("ServiceParkspaceMaster201803.asmx")
        Observable<InputStream> makeBooking(@Body MakeBooking body);
        @Headers("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/ParkingNewBookingMake\"")
        @POST("ServiceParkspaceMaster201803.asmx")
        Observable<InputStream> makeParkingBooking(@Body MakeParkingBooking body);
        @Headers("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/ParkingNewBookingAddOns\"")
        @POST("ServiceParkspaceMaster201803.asmx")
        Observable<InputStream> requestAddOns(@Body RequestAddOns body);
        @Headers("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/ParkingNewBookingAvailability\"")
        @POST("ServiceParkspaceMaster201803.asmx")
        Observable<InputStream> requestParkingAvailability(@Body RequestParkingAvailability body);
        @Headers("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/ParkingNewBookingPriceAndUpgrades\"")
        @POST("ServiceParkspaceMaster201803.asmx")
        Observable<InputStream> requestUpgrades(@Body RequestUpgrades body);
        @Headers("SOAPAction: \"http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/MiscAcceptedPaymentCards\"")
        @POST("ServiceParkspaceMaster201803.asmx")
        Observable<InputStream> returnAcceptedPaymentCards(@Body ReturnAcceptedPaymentCards body);
    }
}

/*
 * Wraps two REST services, one for flight status and one for schedules, with Retrofit and RxJava,
 * and turns their JSON replies into lists of FlightModel. Each public query picks a service
 * method, maps the arriving flag to that service's own direction word, and chains a parse step
 * onto the Observable it returns. Parsing reads the reply into a map, takes the list under a given
 * key plus the shared "appendix" map, and hands each entry to an ItemMapper. One interceptor on
 * both services stamps the user header on every request.
 */
package au.com.bravarel.perthairport.client;

import au.com.bravarel.perthairport.universal.FlightModel;

import preferences.AuthPrefs;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.http.GET;
import retrofit2.http.Path;

import app.util.JsonPathReader;

public class FlightStatsClient {

    /**
     * Builds one item from a single entry of the flight list. The same appendix map is passed for
     * every entry of one response. An exception thrown here drops only that entry, because
     * mapFlights catches it.
     */
    public interface ItemMapper<T> {
        T build(Map<String, Object> map, Map<String, Object> appendix);
    }

    private interface FlightStatusService {
        @GET("flight/status/{flightId}")
        Observable<Response<ResponseBody>> getFlightStatusByFlightId(@Path("flightId") String flightId);

        @GET("airport/status/{airport}/{type}/{year}/{month}/{day}/{hourOfDay}")
        Observable<Response<ResponseBody>> getFlightStatusByAirport(@Path("airport") String airport, @Path("type") String type,
                @Path("year") int year, @Path("month") int month, @Path("day") int day, @Path("hourOfDay") int hourOfDay);

        @GET("flight/status/{carrier}/{flight}/{type}/{year}/{month}/{day}")
        Observable<Response<ResponseBody>> getFlightStatusByFlightNumber(@Path("carrier") String carrier,
                @Path("flight") String flightNumber, @Path("type") String type, @Path("year") int year,
                @Path("month") int month, @Path("day") int day);

        @GET("route/status/{departureAirport}/{arrivalAirport}/{type}/{year}/{month}/{day}")
        Observable<Response<ResponseBody>> getFlightStatusByRoute(@Path("departureAirport") String departureAirport, @Path("arrivalAirport") String arrivalAirport,
                @Path("type") String type, @Path("year") int year, @Path("month") int month, @Path("day") int day);

        @GET("airport/tracks/{airport}/{type}")
        Observable<Response<ResponseBody>> getFlightTracksByAirport(@Path("airport") String airport, @Path("type") String type);

        @GET("flight/track/{flightId}")
        Observable<Response<ResponseBody>> getFlightTrackByFlightId(@Path("flightId") String flightId);

        @GET("flight/tracks/{carrier}/{flight}/{type}/{year}/{month}/{day}")
        Observable<Response<ResponseBody>> getFlightTracksByFlightNumber(@Path("carrier") String carrier,
                @Path("flight") String flightNumber, @Path("type") String type, @Path("year") int year,
                @Path("month") int month, @Path("day") int day);
    }

    /**
     * Works the same way against the schedules base URL, but its direction segment takes
     * "arriving" or "departing" rather than the short forms the status service uses.
     */
    private interface SchedulesService {
        @GET("from/{departureAirportCode}/{type}/{year}/{month}/{day}/{hourOfDay}")
        Observable<Response<ResponseBody>> getScheduledFlightsByAirport(@Path("departureAirportCode") String departureAirportCode, @Path("type") String type,
                @Path("year") int year, @Path("month") int month, @Path("day") int day, @Path("hourOfDay") int hourOfDay);

        @GET("from/{departureAirportCode}/to/{arrivalAirportCode}/{type}/{year}/{month}/{day}")
        Observable<Response<ResponseBody>> getScheduledFlightsByRoute(@Path("departureAirportCode") String departureAirportCode,
                @Path("arrivalAirportCode") String arrivalAirportCode, @Path("type") String type, @Path("year") int year,
                @Path("month") int month, @Path("day") int day);

        @GET("flight/{carrier}/{flightNumber}/{type}/{year}/{month}/{day}")
        Observable<Response<ResponseBody>> getScheduledFlightsByFlightNumber(@Path("carrier") String carrier,
                @Path("flightNumber") String flightNumber, @Path("type") String type, @Path("year") int year,
                @Path("month") int month, @Path("day") int day);
    }

    /**
     * Both services are set once in the constructor and reused for every call.
     */
    private final FlightStatusService flightStatusService;
    private final SchedulesService    schedulesService;

    public FlightStatsClient() {
        // One builder carries the interceptor, and build() is called once for each service, so
        // both clients get it.
        final okhttp3.OkHttpClient.Builder client = new okhttp3.OkHttpClient.Builder();
        client.addInterceptor((chain) -> addAirportUserHeader(chain));
        // The flightstatus.url system property can override the base URL. Retrofit requires a base
        // URL ending in a slash so that relative paths such as flight/status/... are appended to
        // it. RxJava2CallAdapterFactory.create() lets methods return Observable and runs each
        // request on the subscribing thread.
        this.flightStatusService = new Retrofit.Builder()
                .baseUrl(System.getProperty("flightstatus.url", "https://api.travelhub.example/flightstats/flex/flightstatus/rest/v2/json/"))
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(FlightStatusService.class);
        // The schedules base URL comes from the schedules.url system property in the same way.
        this.schedulesService = new Retrofit.Builder()
                .baseUrl(System.getProperty("schedules.url", "https://api.travelhub.example/flightstats/flex/schedules/rest/v1/json/"))
                .client(client.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(SchedulesService.class);
    }

    /**
     * Runs for every outgoing request on both services. OkHttp requests are immutable, so a copy
     * is built with the header set; header() replaces any existing value instead of adding a
     * second one. The user id is read when each request is made, so a change in AuthPrefs applies
     * to the next call without rebuilding the clients.
     */
    private static okhttp3.Response addAirportUserHeader(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        return chain.proceed(request.newBuilder().header("X-Airport-User", AuthPrefs.getUserId()).method(request.method(), request.body()).build());
    }

    /**
     * Parse flight statuses from a response.
     */
    private List<FlightModel> parseFlightStatuses(Response<ResponseBody> response) throws Exception {
        // Status replies hold their entries under "flightStatuses".
        return parseFlights(response, "flightStatuses");
    }

    public Observable<List<FlightModel>> getFlightStatuses(String airlineCode,
            String flightNumber, boolean arriving, int year, int month, int day) {
        // The status service takes "arr" or "dep": arriving=true requests
        // flight/status/{carrier}/{flight}/arr/{year}/{month}/{day}. Parsing runs inside map, so
        // an exception thrown while reading the reply reaches the subscriber through onError.
        return flightStatusService
                .getFlightStatusByFlightNumber(airlineCode, flightNumber,
                                               arriving ? "arr" : "dep", year, month, day)
                .map((response) -> parseFlightStatuses(response));
    }

    /**
     * Parse scheduled flights from a response.
     */
    private List<FlightModel> parseScheduledFlights(Response<ResponseBody> response) throws Exception {
        // Schedule replies hold their entries under "scheduledFlights".
        return parseFlights(response, "scheduledFlights");
    }

    public Observable<List<FlightModel>> getScheduledFlights(String airlineCode,
            String flightNumber, boolean arriving, int year, int month, int day) {
        // The schedules service spells the direction out: arriving=false requests
        // flight/{carrier}/{flightNumber}/departing/{year}/{month}/{day}.
        return schedulesService
                .getScheduledFlightsByFlightNumber(airlineCode, flightNumber,
                                                   arriving ? "arriving" : "departing", year, month, day)
                .map((response) -> parseScheduledFlights(response));
    }

    private List<FlightModel> parseScheduledFlightsByRoute(Response<ResponseBody> response) throws Exception {
        return parseFlights(response, "scheduledFlights");
    }

    public Observable<List<FlightModel>> getRouteScheduledFlights(String departureAirportCode,
            String arrivalAirportCode, boolean arriving, int year, int month, int day) {
        // Both airport codes go into the path as
        // from/{departure}/to/{arrival}/{arriving|departing}/{year}/{month}/{day}, and the reply
        // is read under the same key as flight-number schedules.
        return schedulesService
                .getScheduledFlightsByRoute(departureAirportCode, arrivalAirportCode,
                                                   arriving ? "arriving" : "departing", year, month, day)
                .map((response) -> parseScheduledFlightsByRoute(response));
    }

    private List<FlightModel> parseFlights(Response<ResponseBody> response, String flightsKey) {
        // FlightModel::fromJson serves as the ItemMapper and receives each entry together with the
        // appendix.
        return mapFlights(response, flightsKey, FlightModel::fromJson);
    }

    /**
     * An entry that fails to map is left out, so the others still arrive. An empty flight list
     * gives an empty result.
     */
    private <T> List<T> mapFlights(Response<ResponseBody> response, String flightsKey, ItemMapper<T> mapper) {
        // JsonPathReader handles the body; this method only walks the map it returns.
        final Map<String, Object> data = JsonPathReader.parseResponse(response);
        final List<Map<String, Object>> flights = JsonPathReader.getList(data, flightsKey);
        // The appendix is read once and shared by every entry.
        final Map<String, Object> appendix = JsonPathReader.getMap(data, "appendix");
        final List<T> result = new ArrayList<>();
        // The result keeps the source order minus skipped entries: with three entries where the
        // second fails, the list holds the first and the third.
        for (Map<String, Object> flight : flights) {
            try {
                result.add(mapper.build(flight, appendix));
            } catch (Exception ignored) {
                // a single entry that fails to parse is skipped
            }
        }
        return result;
    }
}

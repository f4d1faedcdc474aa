package au.com.bravarel.perthairport.client;

import au.com.bravarel.perthairport.universal.FlightModel;

import user.AirportUser;

import ca.g_2;

import ec.e0_2;
import ec.g0_2;
import ec.h0_2;
import ec.y_2;

import ja.i_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import qc.o_2;
import qc.p_2;

import sc.f_2;
import sc.s_2;

import app.util.JsonPathReader;

/**
 * Client for the flight status and schedules services. Each public call returns a deferred result
 * that parses the JSON body into FlightModel objects.
 */
public class FlightStatsClient {

    /**
     * Builds one item from a single flight entry plus the response's "appendix" map, so an entry
     * can look up the airports it refers to.
     */
    public interface ItemMapper<T> {
        T build(Map<String, Object> map, Map<String, Object> airports);
    }

    private interface FlightStatusService {
        /**
         * Path templates are relative to the base URL given to the builder in the constructor, so
         * they have no leading slash.
         */
        @f_2("flight/status/{flightId}")
        i_2<o_2<h0_2>> getFlightStatusByFlightId(@s_2("flightId") String flightId);

        @f_2("airport/status/{airport}/{type}/{year}/{month}/{day}/{hourOfDay}")
        i_2<o_2<h0_2>> getFlightStatusByAirport(@s_2("airport") String airport, @s_2("type") String type,
                @s_2("year") int year, @s_2("month") int month, @s_2("day") int day, @s_2("hourOfDay") int hourOfDay);

        @f_2("flight/status/{carrier}/{flight}/{type}/{year}/{month}/{day}")
        i_2<o_2<h0_2>> getFlightStatusByFlightNumber(@s_2("carrier") String carrier,
                @s_2("flight") String flightNumber, @s_2("type") String type, @s_2("year") int year,
                @s_2("month") int month, @s_2("day") int day);

        @f_2("route/status/{departureAirport}/{arrivalAirport}/{type}/{year}/{month}/{day}")
        i_2<o_2<h0_2>> getFlightStatusByRoute(@s_2("departureAirport") String departureAirport, @s_2("arrivalAirport") String arrivalAirport,
                @s_2("type") String type, @s_2("year") int year, @s_2("month") int month, @s_2("day") int day);

        @f_2("airport/tracks/{airport}/{type}")
        i_2<o_2<h0_2>> getFlightTracksByAirport(@s_2("airport") String airport, @s_2("type") String type);

        @f_2("flight/track/{flightId}")
        i_2<o_2<h0_2>> getFlightTrackByFlightId(@s_2("flightId") String flightId);

        @f_2("flight/tracks/{carrier}/{flight}/{type}/{year}/{month}/{day}")
        i_2<o_2<h0_2>> getFlightTracksByFlightNumber(@s_2("carrier") String carrier,
                @s_2("flight") String flightNumber, @s_2("type") String type, @s_2("year") int year,
                @s_2("month") int month, @s_2("day") int day);
    }

    /**
     * Uses a separate base URL from FlightStatusService, and its direction segment takes
     * "arriving"/"departing" where the status service takes "arr"/"dep".
     */
    private interface SchedulesService {
        @f_2("from/{departureAirportCode}/{type}/{year}/{month}/{day}/{hourOfDay}")
        i_2<o_2<h0_2>> getScheduledFlightsByAirport(@s_2("departureAirportCode") String departureAirportCode, @s_2("type") String type,
                @s_2("year") int year, @s_2("month") int month, @s_2("day") int day, @s_2("hourOfDay") int hourOfDay);

        @f_2("from/{departureAirportCode}/to/{arrivalAirportCode}/{type}/{year}/{month}/{day}")
        i_2<o_2<h0_2>> getScheduledFlightsByRoute(@s_2("departureAirportCode") String departureAirportCode,
                @s_2("arrivalAirportCode") String arrivalAirportCode, @s_2("type") String type, @s_2("year") int year,
                @s_2("month") int month, @s_2("day") int day);

        @f_2("flight/{carrier}/{flightNumber}/{type}/{year}/{month}/{day}")
        i_2<o_2<h0_2>> getScheduledFlightsByFlightNumber(@s_2("carrier") String carrier,
                @s_2("flightNumber") String flightNumber, @s_2("type") String type, @s_2("year") int year,
                @s_2("month") int month, @s_2("day") int day);
    }

    private final FlightStatusService flightStatusService;
    private final SchedulesService    schedulesService;

    public FlightStatsClient() {
        final ec.b0_2.b_2 client = new ec.b0_2.b_2();
        // Every request made through either service goes through this interceptor, so all of them
        // carry the airport user header.
        client.a((chain) -> addAirportUserHeader(chain));
        // Both services share one client configuration and differ only in base URL. The base URL
        // ends in "/" so the relative paths append to it instead of replacing its last segment.
        this.flightStatusService = new p_2.b_2()
                .d("https://api.travelhub.example/flightstats/flex/flightstatus/rest/v2/json/")
                .g(client.b())
                .a(g_2.d())
                .e()
                .d(FlightStatusService.class);
        this.schedulesService = new p_2.b_2()
                .d("https://api.travelhub.example/flightstats/flex/schedules/rest/v1/json/")
                .g(client.b())
                .a(g_2.d())
                .e()
                .d(SchedulesService.class);
    }

    private static g0_2 addAirportUserHeader(y_2.a_2 chain) throws IOException {
        final e0_2 request = chain.e();
        // Rebuilds the request with the extra header and the same method and body, then passes it
        // on down the chain.
        return chain.d(request.g().c("X-Airport-User", AirportUser.getHeaderValue()).e(request.f(), request.a()).b());
    }

    /**
     * Parse flight statuses from a response.
     */
    private List parseFlightStatuses(o_2<h0_2> response) throws Exception {
        return parseFlights(response, "flightStatuses");
    }

    public i_2<List<FlightModel>> getFlightStatuses(String airlineCode,
            String flightNumber, boolean arriving, int year, int month, int day) {
        return flightStatusService
                .getFlightStatusByFlightNumber(airlineCode, flightNumber,
                                               arriving ? "arr" : "dep", year, month, day)
                .s((response) -> parseFlightStatuses(response));
    }

    /**
     * Parse scheduled flights from a response.
     */
    private List parseScheduledFlights(o_2<h0_2> response) throws Exception {
        return parseFlights(response, "scheduledFlights");
    }

    public i_2<List<FlightModel>> getScheduledFlights(String airlineCode,
            String flightNumber, boolean arriving, int year, int month, int day) {
        return schedulesService
                .getScheduledFlightsByFlightNumber(airlineCode, flightNumber,
                                                   arriving ? "arriving" : "departing", year, month, day)
                .s((response) -> parseScheduledFlights(response));
    }

    private List parseScheduledFlightsByRoute(o_2<h0_2> response) throws Exception {
        return parseFlights(response, "scheduledFlights");
    }

    public i_2<List<FlightModel>> getRouteScheduledFlights(String departureAirportCode,
            String arrivalAirportCode, boolean arriving, int year, int month, int day) {
        return schedulesService
                .getScheduledFlightsByRoute(departureAirportCode, arrivalAirportCode,
                                                   arriving ? "arriving" : "departing", year, month, day)
                .s((response) -> parseScheduledFlightsByRoute(response));
    }

    /**
     * Flight entries are read from the list stored under flightsKey, for example "flightStatuses"
     * or "scheduledFlights".
     */
    private List<FlightModel> parseFlights(o_2<h0_2> response, String flightsKey) {
        return mapFlights(response, flightsKey, FlightModel::fromJson);
    }

    /**
     * Returns null, not a partial list, as soon as any entry fails to map, so callers must handle
     * a null result. An empty flight list gives an empty result.
     */
    private <T> List<T> mapFlights(o_2<h0_2> response, String flightsKey, ItemMapper<T> mapper) {
        final Map<String, Object> data = JsonPathReader.parseResponse(response);
        final List<Map<String, Object>> flights = JsonPathReader.getList(data, flightsKey);
        final Map<String, Object> appendix = JsonPathReader.getMap(data, "appendix");
        final List<T> result = new ArrayList<>();
        for (Map<String, Object> flight : flights) {
            try {
                result.add(mapper.build(flight, appendix));
            } catch (Exception ignored) {
                // a single entry that fails to parse discards the whole list
                return null;
            }
        }
        return result;
    }
}

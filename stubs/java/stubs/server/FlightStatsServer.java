// Stands in for the flight status and schedules API (FlightStats Flex, behind the app's proxy) that
// client/FlightStatsClient calls: the three routes the client uses, answered from
// stubs/data/flights.json. Times are computed for the requested date from each flight's local
// departure time and duration, the status from the current time.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubs.server.StubHttp.map;
import static stubs.server.StubHttp.num;
import static stubs.server.StubHttp.str;

/**
 * Answers three FlightStats routes by splitting the path after the service prefix into segments
 * and matching their count and fixed words. answer filters flights.json, builds a Times for each
 * candidate departure date, and keeps the dates whose local departure (or arrival) falls on the
 * requested day. It returns status or schedule entries, plus appendix airlines and airports
 * limited to the codes those entries name. An unknown airport, a bad direction word or an invalid
 * date throws IllegalArgumentException or DateTimeException, which handle turns into a 400 error
 * body.
 */
public final class FlightStatsServer {

    /** Path of the flight status service under the base URL that start() returns. */
    public static final String STATUS_PATH = "flightstatus/rest/v2/json/";
    /** Path of the schedules service under the base URL that start() returns. */
    public static final String SCHEDULES_PATH = "schedules/rest/v1/json/";

    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

    private static HttpServer server;

    private FlightStatsServer() {
    }

    /** Starts the server on a free port; returns its base URL (ending in "flightstats/flex/"). */
    public static String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (server == null) {
            Map<String, com.sun.net.httpserver.HttpHandler> handlers = new LinkedHashMap<>();
            handlers.put("/flightstats/flex/" + STATUS_PATH, ex -> handle(ex, STATUS_PATH));
            handlers.put("/flightstats/flex/" + SCHEDULES_PATH, ex -> handle(ex, SCHEDULES_PATH));
            server = StubHttp.start(port, handlers);
        }
        return StubHttp.baseUrl(server) + "flightstats/flex/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange, String service) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] p = path.substring(path.indexOf(service) + service.length()).split("/");
        try {
            Map<String, Object> data = StubHttp.readData("flights.json");
            if (service.equals(STATUS_PATH) && p.length == 8 && p[0].equals("flight") && p[1].equals("status")) {
                // flight/status/{carrier}/{flight}/{dep|arr}/{y}/{m}/{d}
                boolean arriving = direction(p[4], "arr", "dep");
                StubHttp.sendJson(exchange, 200, answer(data, "flightStatuses", true,
                        f -> p[2].equalsIgnoreCase(str(f.get("carrier"))) && p[3].equals(str(f.get("flightNumber"))),
                        arriving, date(p[5], p[6], p[7])));
            } else if (service.equals(SCHEDULES_PATH) && p.length == 7 && p[0].equals("flight")) {
                // flight/{carrier}/{flightNumber}/{departing|arriving}/{y}/{m}/{d}
                boolean arriving = direction(p[3], "arriving", "departing");
                StubHttp.sendJson(exchange, 200, answer(data, "scheduledFlights", false,
                        f -> p[1].equalsIgnoreCase(str(f.get("carrier"))) && p[2].equals(str(f.get("flightNumber"))),
                        arriving, date(p[4], p[5], p[6])));
            } else if (service.equals(SCHEDULES_PATH) && p.length == 8 && p[0].equals("from") && p[2].equals("to")) {
                // from/{departureAirportCode}/to/{arrivalAirportCode}/{departing|arriving}/{y}/{m}/{d}
                airport(data, p[1]);
                airport(data, p[3]);
                boolean arriving = direction(p[4], "arriving", "departing");
                StubHttp.sendJson(exchange, 200, answer(data, "scheduledFlights", false,
                        f -> p[1].equalsIgnoreCase(str(f.get("from"))) && p[3].equalsIgnoreCase(str(f.get("to"))),
                        arriving, date(p[5], p[6], p[7])));
            } else {
                error(exchange, 404, "NOT_FOUND", "No such route: " + path);
            }
        } catch (IllegalArgumentException | DateTimeException e) {
            error(exchange, 400, "BAD_REQUEST", e.getMessage());
        }
    }

    private interface FlightFilter {
        boolean test(Map<String, Object> flight);
    }

    /** The flights that leave (or arrive, local time) on the given date, with the appendix entries they name. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> answer(Map<String, Object> data, String listKey, boolean status,
                                              FlightFilter filter, boolean arriving, LocalDate date) {
        List<Map<String, Object>> result = new ArrayList<>();
        Set<String> airlines = new LinkedHashSet<>();
        Set<String> airports = new LinkedHashSet<>();
        for (Map<String, Object> flight : (List<Map<String, Object>>) data.get("flights")) {
            if (!filter.test(flight)) {
                continue;
            }
            // An arrival date may belong to a flight that left up to two days before.
            for (int back = arriving ? 2 : 0; back >= 0; back--) {
                LocalDate departureDate = date.minusDays(back);
                if (!operates(flight, departureDate)) {
                    continue;
                }
                Times t = new Times(data, flight, departureDate);
                if (!(arriving ? t.arrivalLocal.toLocalDate() : t.departureLocal.toLocalDate()).equals(date)) {
                    continue;
                }
                result.add(status ? statusEntry(flight, t) : scheduleEntry(flight, t));
                airlines.add(str(flight.get("carrier")));
                airports.add(str(flight.get("from")));
                airports.add(str(flight.get("to")));
            }
        }
        Map<String, Object> appendix = (Map<String, Object>) data.get("appendix");
        return map(listKey, result, "appendix", map(
                "airlines", pick((List<Map<String, Object>>) appendix.get("airlines"), airlines),
                "airports", pick((List<Map<String, Object>>) appendix.get("airports"), airports)));
    }

    private static Map<String, Object> statusEntry(Map<String, Object> flight, Times t) {
        Map<String, Object> times = new LinkedHashMap<>();
        times.put("scheduledGateDeparture", time(t.departureLocal, t.departure));
        times.put("scheduledGateArrival", time(t.arrivalLocal, t.arrival));
        Instant now = Instant.now();
        // One delayMinutes value shifts departure and arrival alike. Actual times appear once the
        // clock passes the delayed schedule, rather than from observed events.
        if (t.delayMinutes > 0) {
            times.put("estimatedGateDeparture", time(t.departureLocal.plusMinutes(t.delayMinutes), t.departure.plusSeconds(60L * t.delayMinutes)));
            times.put("estimatedGateArrival", time(t.arrivalLocal.plusMinutes(t.delayMinutes), t.arrival.plusSeconds(60L * t.delayMinutes)));
            times.put("departureGateDelayMinutes", t.delayMinutes);
            times.put("arrivalGateDelayMinutes", t.delayMinutes);
        }
        Instant left = t.departure.plusSeconds(60L * t.delayMinutes);
        Instant landed = t.arrival.plusSeconds(60L * t.delayMinutes);
        if (!now.isBefore(left)) {
            times.put("actualGateDeparture", time(t.departureLocal.plusMinutes(t.delayMinutes), left));
        }
        if (!now.isBefore(landed)) {
            times.put("actualGateArrival", time(t.arrivalLocal.plusMinutes(t.delayMinutes), landed));
        }
        Map<String, Object> resources = new LinkedHashMap<>();
        for (String key : new String[]{"departureTerminal", "departureGate", "arrivalTerminal", "arrivalGate", "baggage"}) {
            if (flight.get(key) != null) {
                resources.put(key, flight.get(key));
            }
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        // A stable id per flight and departure date.
        entry.put("flightId", (long) Math.abs((flight.get("carrier") + "" + flight.get("flightNumber") + t.departureLocal.toLocalDate()).hashCode()) % 1000000000L);
        entry.put("carrierFsCode", flight.get("carrier"));
        entry.put("flightNumber", flight.get("flightNumber"));
        entry.put("departureAirportFsCode", flight.get("from"));
        entry.put("arrivalAirportFsCode", flight.get("to"));
        entry.put("departureDate", time(t.departureLocal, t.departure));
        entry.put("arrivalDate", time(t.arrivalLocal, t.arrival));
        // The status is only ever S, A or L, chosen by comparing now with the delayed departure
        // and arrival. Codes such as C (cancelled) or D (diverted) never occur here.
        entry.put("status", now.isBefore(left) ? "S" : now.isBefore(landed) ? "A" : "L");
        entry.put("operationalTimes", times);
        entry.put("airportResources", resources);
        entry.put("flightEquipment", map("scheduledEquipmentIataCode", flight.get("equipment")));
        return entry;
    }

    private static Map<String, Object> scheduleEntry(Map<String, Object> flight, Times t) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("carrierFsCode", flight.get("carrier"));
        entry.put("flightNumber", flight.get("flightNumber"));
        entry.put("departureAirportFsCode", flight.get("from"));
        entry.put("arrivalAirportFsCode", flight.get("to"));
        entry.put("stops", 0);
        if (flight.get("departureTerminal") != null) {
            entry.put("departureTerminal", flight.get("departureTerminal"));
        }
        if (flight.get("arrivalTerminal") != null) {
            entry.put("arrivalTerminal", flight.get("arrivalTerminal"));
        }
        entry.put("departureTime", LOCAL.format(t.departureLocal));
        entry.put("arrivalTime", LOCAL.format(t.arrivalLocal));
        entry.put("flightEquipmentIataCode", flight.get("equipment"));
        // Every schedule entry is nonstop with service type "J", whatever the flight data holds.
        entry.put("serviceType", "J");
        return entry;
    }

    /** One flight's scheduled times on one departure date. */
    private static final class Times {
        final LocalDateTime departureLocal;
        final LocalDateTime arrivalLocal;
        final Instant departure;
        final Instant arrival;
        final int delayMinutes;

        Times(Map<String, Object> data, Map<String, Object> flight, LocalDate departureDate) {
            ZoneOffset from = offset(airport(data, str(flight.get("from"))));
            ZoneOffset to = offset(airport(data, str(flight.get("to"))));
            departureLocal = LocalDateTime.of(departureDate, LocalTime.parse(str(flight.get("departureTime"))));
            departure = departureLocal.toInstant(from);
            arrival = departure.plusSeconds(60L * (long) num(flight.get("durationMinutes")));
            arrivalLocal = LocalDateTime.ofInstant(arrival, to);
            delayMinutes = (int) num(flight.get("delayMinutes"));
        }
    }

    private static Map<String, Object> time(LocalDateTime local, Instant instant) {
        return map("dateLocal", LOCAL.format(local), "dateUtc", UTC.format(LocalDateTime.ofInstant(instant, ZoneOffset.UTC)));
    }

    private static boolean operates(Map<String, Object> flight, LocalDate date) {
        Object days = flight.get("days");
        if (days == null) {
            return true;
        }
        for (Object day : (List<?>) days) {
            if (((Number) day).intValue() == date.getDayOfWeek().getValue()) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> airport(Map<String, Object> data, String code) {
        for (Map<String, Object> airport : (List<Map<String, Object>>) ((Map<String, Object>) data.get("appendix")).get("airports")) {
            if (code.equalsIgnoreCase(str(airport.get("fs"))) || code.equalsIgnoreCase(str(airport.get("icao")))) {
                return airport;
            }
        }
        throw new IllegalArgumentException("Unknown airport: " + code);
    }

    private static ZoneOffset offset(Map<String, Object> airport) {
        return ZoneOffset.ofTotalSeconds((int) Math.round(num(airport.get("utcOffsetHours")) * 3600));
    }

    private static List<Map<String, Object>> pick(List<Map<String, Object>> entries, Set<String> codes) {
        List<Map<String, Object>> picked = new ArrayList<>();
        for (Map<String, Object> entry : entries) {
            if (codes.contains(str(entry.get("fs")))) {
                picked.add(entry);
            }
        }
        return picked;
    }

    private static boolean direction(String value, String arriving, String departing) {
        if (value.equals(arriving) || value.equals(departing)) {
            return value.equals(arriving);
        }
        throw new IllegalArgumentException("Direction must be " + arriving + " or " + departing + ": " + value);
    }

    private static LocalDate date(String year, String month, String day) {
        try {
            return LocalDate.of(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid date: " + year + "/" + month + "/" + day);
        }
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        StubHttp.sendJson(exchange, status, map("error", map("httpStatusCode", status, "errorCode", code, "errorMessage", message)));
    }
}

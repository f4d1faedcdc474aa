// Stands in for the app's own backend (client/BackendClient and the forecast route of
// client/AerisWeatherClient): auth/v4 (a plain sign-in stand-in issuing a user id and a custom
// sign-in token), payments/* (billing: checkout declines unless a test's own call sets it to pay),
// data/routes, incidents, directions (a plain stand-in: a straight route between the two points)
// and forecasts/{iata}?from=, answered from stubs/data and computed from each request.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import static stubs.server.StubHttp.isBlank;
import static stubs.server.StubHttp.map;
import static stubs.server.StubHttp.num;
import static stubs.server.StubHttp.str;

/**
 * Serves every route from one handler on "/". handle first records each request in lastRequests,
 * keeping all forecasts/... paths under the single key "forecasts". It answers forecasts without a
 * credential, sends 401 for any other route whose Authorization header does not begin "Basic ",
 * and dispatches the rest on "METHOD route". The server, checkoutPays, the transaction counter and
 * both maps are static, so they persist across tests until a test changes them. start does nothing
 * if a server is already running, and stop lets a later start open a new one.
 */
public final class BackendServer {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
    private static final ZoneOffset PERTH = ZoneOffset.ofHours(8);

    private static HttpServer server;
    private static volatile boolean checkoutPays;
    private static final AtomicLong transactionNumber = new AtomicLong(1000);
    private static final Map<String, Map<String, Object>> transactions = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> lastRequests = new ConcurrentHashMap<>();

    private BackendServer() {
    }

    /** Starts the server on a free port; returns its base URL (ending in "/"). */
    public static String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (server == null) {
            server = StubHttp.start(port, Collections.singletonMap("/", BackendServer::handle));
        }
        return StubHttp.baseUrl(server);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Billing: payments/checkout declines every payment unless this is set (by a test) to pay. */
    public static void setCheckoutPays(boolean pays) {
        checkoutPays = pays;
    }

    /** The last request on a route ("payments/checkout" ...): its JSON body under "body", its user header under "user". */
    public static Map<String, Object> lastRequest(String route) {
        return lastRequests.get(route);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring(1);
        String method = exchange.getRequestMethod();
        Map<String, Object> body = method.equals("POST") ? StubHttp.jsonBody(exchange) : new LinkedHashMap<>();
        lastRequests.put(route.startsWith("forecasts/") ? "forecasts" : route,
                map("user", exchange.getRequestHeaders().getFirst("X-Airport-User"), "body", body,
                        "query", exchange.getRequestURI().getRawQuery()));

        if (route.startsWith("forecasts/") && method.equals("GET")) {
            forecast(exchange, route.substring("forecasts/".length()));
            return;
        }
        // Every other route takes the app's Basic credential.
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            StubHttp.send(exchange, 401, "text/plain", "401 error : Unauthorized");
            return;
        }
        switch (method + " " + route) {
            case "POST auth/v4":
                String uid = isBlank(str(body.get("user"))) ? "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 16) : str(body.get("user"));
                StubHttp.sendJson(exchange, 200, map("uid", uid, "token", signInToken(uid)));
                break;
            case "POST payments/client_token":
                StubHttp.sendJson(exchange, 200, map("token", Base64.getEncoder().encodeToString(
                        ("{\"version\":2,\"authorizationFingerprint\":\"" + UUID.randomUUID() + "\",\"environment\":\"sandbox\"}").getBytes(StandardCharsets.UTF_8)),
                        "user", body.get("user")));
                break;
            case "POST payments/checkout":
                checkout(exchange, body);
                break;
            case "POST payments/void_transaction":
                voidTransaction(exchange, str(body.get("transactionId")));
                break;
            case "GET data/routes":
                StubHttp.sendJson(exchange, 200, map("routes", StubHttp.readData("routes.json").get("routes")));
                break;
            case "GET incidents":
                StubHttp.sendJson(exchange, 200, map("incidents", incidents()));
                break;
            case "POST directions":
                directions(exchange, body);
                break;
            default:
                StubHttp.send(exchange, 404, "text/plain", "404 error : No route " + method + " " + route);
        }
    }

    /** A Firebase-style custom token (unsigned JWT) naming the user id. */
    private static String signInToken(String uid) {
        // A Firebase custom token is an RS256-signed JWT that also carries iss, sub and aud
        // claims. This token has alg "none", an empty signature part, and only uid, iat and an exp
        // one hour after iat.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        long now = Instant.now().getEpochSecond();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(("{\"uid\":\"" + uid + "\",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}").getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static void checkout(HttpExchange exchange, Map<String, Object> body) throws IOException {
        Object amount = body.get("amount");
        if (!(amount instanceof Number) || ((Number) amount).doubleValue() <= 0 || isBlank(str(body.get("nonce")))) {
            StubHttp.send(exchange, 422, "text/plain", "422 error : amount and nonce are required");
            return;
        }
        if (!checkoutPays) {
            StubHttp.send(exchange, 409, "text/plain", "409 error : UserFriendlyBraintreeError=Your payment was declined");
            return;
        }
        String id = Long.toString(transactionNumber.incrementAndGet(), 36) + Long.toString(System.nanoTime() % 46656, 36);
        Map<String, Object> transaction = map("id", id, "amount", ((Number) amount).intValue(), "status", "submitted_for_settlement",
                "paymentInstrumentType", body.get("paymentInstrumentType"), "cardType", body.get("cardType"), "debit", body.get("debit"));
        transactions.put(id, transaction);
        StubHttp.sendJson(exchange, 200, map("ID", id, "BookingRequestString", StubHttp.GSON.toJson(transaction)));
    }

    private static void voidTransaction(HttpExchange exchange, String id) throws IOException {
        Map<String, Object> transaction = id == null ? null : transactions.get(id);
        if (transaction == null || "voided".equals(transaction.get("status"))) {
            StubHttp.send(exchange, 404, "text/plain", "404 error : No transaction to void: " + id);
            return;
        }
        transaction.put("status", "voided");
        StubHttp.sendJson(exchange, 200, map("refundedTxId", id));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> incidents() {
        Instant now = Instant.now();
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> item : (List<Map<String, Object>>) StubHttp.readData("incidents.json").get("incidents")) {
            Instant start = now.minusSeconds(60L * (long) num(item.get("startedMinutesAgo")));
            Map<String, Object> incident = new LinkedHashMap<>();
            incident.put("id", ((Number) item.get("id")).longValue());
            for (String key : new String[]{"type", "title", "description", "latitude", "longitude", "updates", "url"}) {
                incident.put(key, item.get(key));
            }
            incident.put("start", iso(start));
            incident.put("completion", item.get("lastsMinutes") == null ? null : iso(start.plusSeconds(60L * (long) num(item.get("lastsMinutes")))));
            incident.put("last_update", iso(now.minusSeconds(60L * (long) num(item.get("updatedMinutesAgo")))));
            result.add(incident);
        }
        return result;
    }

    private static String iso(Instant instant) {
        return ISO.format(LocalDateTime.ofInstant(instant, PERTH).atOffset(PERTH));
    }

    /** A straight route from origin to destination ("lat,lng" each), driven at 60 km/h. */
    @SuppressWarnings("unchecked")
    private static void directions(HttpExchange exchange, Map<String, Object> body) throws IOException {
        Map<String, Object> params = body.get("params") instanceof Map ? (Map<String, Object>) body.get("params") : new LinkedHashMap<>();
        double[] from = point(str(params.get("origin")));
        double[] to = point(str(params.get("destination")));
        // Unlike the Google Directions API, which also geocodes addresses and place names, this
        // route takes only "lat,lng" pairs. Anything else, including a missing params map, gets
        // status INVALID_REQUEST with no routes.
        if (from == null || to == null) {
            StubHttp.sendJson(exchange, 200, map("geocoded_waypoints", new ArrayList<>(), "routes", new ArrayList<>(), "status", "INVALID_REQUEST"));
            return;
        }
        long metres = Math.round(distance(from, to));
        long seconds = Math.round(metres / (60000.0 / 3600));
        Map<String, Object> distance = map("text", String.format(java.util.Locale.ROOT, "%.1f km", metres / 1000.0), "value", metres);
        Map<String, Object> duration = map("text", Math.max(1, Math.round(seconds / 60.0)) + " mins", "value", seconds);
        String polyline = encodePolyline(from, to);
        Map<String, Object> start = map("lat", from[0], "lng", from[1]);
        Map<String, Object> end = map("lat", to[0], "lng", to[1]);
        Map<String, Object> step = map("distance", distance, "duration", duration, "start_location", start, "end_location", end,
                "html_instructions", "Drive straight to the destination", "polyline", map("points", polyline), "travel_mode", "DRIVING");
        Map<String, Object> leg = map("distance", distance, "duration", duration,
                "start_address", params.get("origin"), "end_address", params.get("destination"),
                "start_location", start, "end_location", end, "steps", Collections.singletonList(step));
        Map<String, Object> route = map("bounds", map(
                        "northeast", map("lat", Math.max(from[0], to[0]), "lng", Math.max(from[1], to[1])),
                        "southwest", map("lat", Math.min(from[0], to[0]), "lng", Math.min(from[1], to[1]))),
                "copyrights", "", "legs", Collections.singletonList(leg), "overview_polyline", map("points", polyline),
                "summary", "Direct", "warnings", new ArrayList<>(), "waypoint_order", new ArrayList<>());
        Map<String, Object> waypoint = map("geocoder_status", "OK", "place_id", "", "types", Collections.singletonList("street_address"));
        StubHttp.sendJson(exchange, 200, map("geocoded_waypoints", List.of(waypoint, waypoint),
                "routes", Collections.singletonList(route), "status", "OK"));
    }

    private static double[] point(String latLng) {
        if (latLng == null) {
            return null;
        }
        // The app formats "%f,%f" in its locale, so a decimal comma would make four parts.
        String[] parts = latLng.split(",");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline format for the given points. */
    static String encodePolyline(double[]... points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, out);
            encodeValue(lng - lastLng, out);
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    private static void encodeValue(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    /** Aeris-style forecast: the day's period for the place at the requested time. */
    @SuppressWarnings("unchecked")
    private static void forecast(HttpExchange exchange, String place) throws IOException {
        Map<String, String> query = StubHttp.params(exchange.getRequestURI().getRawQuery());
        // Aeris also resolves city names, coordinates and postal codes. Here a place is found only
        // if its upper-cased code is a key in forecasts.json and a matching iata entry is in the
        // flights.json airports appendix; otherwise the answer is invalid_location. A non-numeric
        // or missing from is reported first, as invalid_query.
        List<Map<String, Object>> days = (List<Map<String, Object>>) ((Map<String, Object>) StubHttp.readData("forecasts.json").get("places")).get(place.toUpperCase());
        Map<String, Object> airport = null;
        for (Map<String, Object> a : (List<Map<String, Object>>) ((Map<String, Object>) StubHttp.readData("flights.json").get("appendix")).get("airports")) {
            if (place.equalsIgnoreCase(str(a.get("iata")))) {
                airport = a;
            }
        }
        long from;
        try {
            from = Long.parseLong(query.get("from"));
        } catch (NumberFormatException e) {
            StubHttp.sendJson(exchange, 200, map("success", false, "error", map("code", "invalid_query", "description", "from must be a time in epoch seconds"), "response", new ArrayList<>()));
            return;
        }
        if (days == null || airport == null) {
            StubHttp.sendJson(exchange, 200, map("success", false, "error", map("code", "invalid_location", "description", "The requested location was not found."), "response", new ArrayList<>()));
            return;
        }
        ZoneOffset offset = ZoneOffset.ofTotalSeconds((int) Math.round(num(airport.get("utcOffsetHours")) * 3600));
        LocalDateTime local = LocalDateTime.ofInstant(Instant.ofEpochSecond(from - from % 3600), offset);
        Map<String, Object> day = days.get((int) Math.floorMod(local.toLocalDate().toEpochDay(), (long) days.size()));
        Map<String, Object> period = map("timestamp", from - from % 3600, "validTime", ISO.format(local.atOffset(offset)),
                "dateTimeISO", ISO.format(local.atOffset(offset)),
                "maxTempC", day.get("maxTempC"), "minTempC", day.get("minTempC"),
                "avgTempC", Math.round((num(day.get("maxTempC")) + num(day.get("minTempC"))) / 2),
                "weatherPrimary", day.get("weatherPrimary"), "weatherPrimaryCoded", day.get("weatherPrimaryCoded"));
        StubHttp.sendJson(exchange, 200, map("success", true, "error", null, "response", Collections.singletonList(map(
                "loc", map("lat", airport.get("latitude"), "long", airport.get("longitude")),
                "interval", "day", "periods", Collections.singletonList(period),
                "profile", map("tz", airport.get("timeZoneRegionName"))))));
    }
}

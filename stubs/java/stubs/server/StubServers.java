// Starts the stand-in servers of this package on 127.0.0.1 and points the app's base-URL settings
// (system properties read by the clients and the parking screen) at them. Used by the start
// command and the tests; main() runs them on their own:
//   java -cp <classpath> stubs.server.StubServers [first port]
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServers {

    /** client/BackendClient, default https://api.backend.example/ */
    public static final String BACKEND_URL = "backend.url";
    /** client/AerisWeatherClient, default https://api.backend.example/forecasts/ */
    public static final String FORECASTS_URL = "forecasts.url";
    /** client/FlightStatsClient, status service */
    public static final String FLIGHT_STATUS_URL = "flightstatus.url";
    /** client/FlightStatsClient, schedules service */
    public static final String SCHEDULES_URL = "schedules.url";
    /** client/ChauntryClient, default https://parking.bookings.example/bookingws3/ */
    public static final String PARKING_SOAP_URL = "parking.soap.url";
    /** The parking operator's web pages (card store), default https://parking.example/ */
    public static final String PARKING_WEB_URL = "parking.web.url";

    private StubServers() {
    }

    /** Starts every server (port 0: free ports) and sets the settings; returns them by name. */
    public static synchronized Map<String, String> startAll() {
        return startAll(0);
    }

    /** With a first port other than 0 the servers take it and the three ports after it. */
    public static synchronized Map<String, String> startAll(int firstPort) {
        Map<String, String> urls = new LinkedHashMap<>();
        String backend = BackendServer.start(port(firstPort, 0));
        urls.put(BACKEND_URL, backend);
        urls.put(FORECASTS_URL, backend + "forecasts/");
        String flights = FlightStatsServer.start(port(firstPort, 1));
        urls.put(FLIGHT_STATUS_URL, flights + FlightStatsServer.STATUS_PATH);
        urls.put(SCHEDULES_URL, flights + FlightStatsServer.SCHEDULES_PATH);
        urls.put(PARKING_SOAP_URL, ParkingSoapServer.start(port(firstPort, 2)));
        urls.put(PARKING_WEB_URL, CardStoreServer.start(port(firstPort, 3)));
        urls.forEach(System::setProperty);
        return urls;
    }

    public static synchronized void stopAll() {
        BackendServer.stop();
        FlightStatsServer.stop();
        ParkingSoapServer.stop();
        CardStoreServer.stop();
    }

    private static int port(int firstPort, int index) {
        return firstPort == 0 ? 0 : firstPort + index;
    }

    public static void main(String[] args) throws InterruptedException {
        startAll(args.length > 0 ? Integer.parseInt(args[0]) : 0).forEach((name, url) -> System.out.println(name + "=" + url));
        Thread.currentThread().join();
    }
}

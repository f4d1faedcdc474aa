package au.com.bravarel.perthairport.client;

import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.cards.WeatherCardInfo;

import c2.SessionManager;

import ca.g_2;

import com.google.common.base.Optional;

import ec.b0_2;
import ec.e0_2;
import ec.g0_2;
import ec.h0_2;
import ec.y_2;

import ja.i_2;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import qc.o_2;
import qc.p_2;

import sc.f_2;
import sc.s_2;
import sc.t_2;

import app.util.JsonPathReader;

import app.util.GeneralUtil;

public class AerisWeatherClient {

    private final ForecastService forecastService;

    public AerisWeatherClient() {
        // Every forecast request passes through this interceptor before it is sent.
        y_2 headers = chain -> addAirportUserHeader(chain);
        b0_2.b_2 client = new b0_2.b_2()
                        .a(headers);

        forecastService  = new p_2.b_2()
                .d("https://api.backend.example/forecasts/")
                .a(g_2.d())
                .g(client.b())
                .e()
                .d(ForecastService.class);
    }

    /**
     * Get the forecast for departure and arrival.
     * Each airport is queried from its own time, falling back to the other one when it is missing.
     * Returns null when the flight has neither a departure nor an arrival time.
     */
    public i_2<Optional<WeatherCardInfo>> loadWeatherCard(final FlightModel flightModel) {
        Calendar departureTime = flightModel.mostCurrentDepartureTime();
        Calendar arrivalTime =  flightModel.mostCurrentArrivalTime();

        // Callers must handle a null return here rather than an empty stream.
        if (departureTime == null && arrivalTime == null) {
            return null;
        }

        // Each airport prefers its own time and falls back to the other, so one missing time still
        // queries both airports; the seconds come from the epoch millis divided by 1000, e.g.
        // 1700000000123 ms gives 1700000000.
        return i_2.H(
                forecastService.getForecast(flightModel.departureAirport.iataCode, GeneralUtil.firstNonNull(departureTime, arrivalTime).getTimeInMillis() / 1000),
                forecastService.getForecast(flightModel.arrivalAirport.iataCode, GeneralUtil.firstNonNull(arrivalTime, departureTime).getTimeInMillis() / 1000),
                (departureResponse, arrivalResponse) -> toWeatherCardOptional(flightModel, departureResponse, arrivalResponse));
    }

    /**
     * Runs only once both forecast calls have emitted; any parse failure is thrown and surfaces as
     * an error on the combined stream, and a null card becomes an absent Optional.
     */
    private static Optional<WeatherCardInfo> toWeatherCardOptional(final FlightModel flightModel, o_2<h0_2> departureResponse, o_2<h0_2> arrivalResponse) throws Exception {
        final Map<String, Object> departureJsonMap = JsonPathReader.parseResponse(departureResponse);
        final Map<String, Object> arrivalJsonMap = JsonPathReader.parseResponse(arrivalResponse);
        return Optional.fromNullable(WeatherCardInfo.fromJson(flightModel, departureJsonMap, arrivalJsonMap));
    }

    private interface ForecastService {
        @f_2("{place}")
        i_2<o_2<h0_2>> getForecast(@s_2("place") String place, @t_2("from") long from);
    }

    /**
     * Rebuilds the request with the session user header and the original method and body; the
     * header value is whatever getUserId returns at call time, even null.
     */
    private static g0_2 addAirportUserHeader(y_2.a_2 chain) throws IOException {
        e0_2 request = chain.e();
        e0_2.a_2 requestBuilder = request.g()
                .c("X-Airport-User", SessionManager.getUserId())
                .e(request.f(), request.a());

        return chain.d(requestBuilder.b());
    }
}

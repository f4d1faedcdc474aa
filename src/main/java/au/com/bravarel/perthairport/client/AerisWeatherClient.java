/*
 * Fetches weather forecasts for a flight's departure and arrival airports and turns the pair into
 * an optional weather card. The constructor builds one Retrofit service over an OkHttp client
 * whose interceptor adds the signed-in user header to each request. loadWeatherCard fires two
 * forecast calls, zips their raw responses and hands both parsed JSON maps to
 * WeatherCardInfo.fromJson. No converter is registered, so bodies stay raw and JsonPathReader does
 * all parsing.
 */
package au.com.bravarel.perthairport.client;

import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.bravarel.perthairport.universal.cards.WeatherCardInfo;

import preferences.AuthPrefs;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.google.common.base.Optional;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.Interceptor;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.Calendar;
import java.util.Map;

import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import app.util.JsonPathReader;

import app.util.GeneralUtil;

public class AerisWeatherClient {

    private final ForecastService forecastService;

    public AerisWeatherClient() {
        // Added with addInterceptor, so it runs once per call before OkHttp sends the request.
        Interceptor headers = chain -> addAirportUserHeader(chain);
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                        .addInterceptor(headers);

        // The forecasts.url system property can replace the base URL, which Retrofit only accepts
        // when it ends in a slash; the airport code is appended after it.
        forecastService  = new Retrofit.Builder()
                .baseUrl(System.getProperty("forecasts.url", "https://api.backend.example/forecasts/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client.build())
                .build()
                .create(ForecastService.class);
    }

    /**
     * Get the forecast for departure and arrival.
     * Each airport is queried from its own time, falling back to the other one when it is missing.
     * Returns null when the flight has neither a departure nor an arrival time.
     */
    public Observable<Optional<WeatherCardInfo>> loadWeatherCard(final FlightModel flightModel) {
        Calendar departureTime = flightModel.mostCurrentDepartureTime();
        Calendar arrivalTime =  flightModel.mostCurrentArrivalTime();

        if (departureTime == null && arrivalTime == null) {
            return null;
        }

        // zip waits for one response from each call and pairs them, and an error on either call
        // errors the result. Times go out as whole seconds, so 90,500 ms becomes 90. A missing
        // time borrows the other airport's, so with only a departure time both airports are
        // queried at that same instant.
        return Observable.zip(
                forecastService.getForecast(flightModel.departureAirport.iataCode, GeneralUtil.firstNonNull(departureTime, arrivalTime).getTimeInMillis() / 1000),
                forecastService.getForecast(flightModel.arrivalAirport.iataCode, GeneralUtil.firstNonNull(arrivalTime, departureTime).getTimeInMillis() / 1000),
                (departureResponse, arrivalResponse) -> toWeatherCardOptional(flightModel, departureResponse, arrivalResponse));
    }

    /**
     * Because the service returns Response wrappers, HTTP error statuses still arrive here as
     * values. RxJava 2 forbids null items, so a null card is emitted as an absent Optional.
     */
    private static Optional<WeatherCardInfo> toWeatherCardOptional(final FlightModel flightModel, Response<ResponseBody> departureResponse, Response<ResponseBody> arrivalResponse) throws Exception {
        final Map<String, Object> departureJsonMap = JsonPathReader.parseResponse(departureResponse);
        final Map<String, Object> arrivalJsonMap = JsonPathReader.parseResponse(arrivalResponse);
        return Optional.fromNullable(WeatherCardInfo.fromJson(flightModel, departureJsonMap, arrivalJsonMap));
    }

    private interface ForecastService {
        @GET("{place}")
        Observable<Response<ResponseBody>> getForecast(@Path("place") String place, @Query("from") long from);
    }

    /**
     * Rebuilds the request with the original method and body, and the session user header when
     * getUserId gives one at call time; with no user the header is left out.
     */
    private static okhttp3.Response addAirportUserHeader(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder()
                .method(request.method(), request.body());
        String userId = AuthPrefs.getUserId();
        if (userId != null) {
            requestBuilder.header("X-Airport-User", userId);
        }

        return chain.proceed(requestBuilder.build());
    }
}

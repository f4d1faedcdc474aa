/*
 * Talks to the app's JSON backend for sign-in, directions, incidents, routes and payments. One
 * OkHttp client carries an interceptor that adds Basic authorization and the signed-in user
 * header, and on devices below API 22 it is forced onto TLS 1.2. Request bodies are field-only
 * classes serialized by Gson, while responses come back as raw bodies that JsonPathReader turns
 * into maps for each model's fromJson. Each public method builds a body, calls the matching
 * endpoint and maps the response inside the Observable, so parse failures reach callers as
 * onError.
 */
package au.com.bravarel.perthairport.client;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import au.com.bravarel.perthairport.universal.ClientToken;
import au.com.bravarel.perthairport.universal.Directions;
import au.com.bravarel.perthairport.universal.Incident;
import au.com.bravarel.perthairport.universal.TransactionResponse;
import au.com.bravarel.perthairport.universal.UserModel;
import au.com.bravarel.perthairport.universal.VoidTransactionResponse;

import preferences.AuthPrefs;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import com.google.android.gms.maps.model.LatLng;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;

import io.reactivex.Observable;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

import app.util.CalendarUtil;
import app.util.JsonPathReader;
import app.util.Tls12SocketFactory;

public class BackendClient {

    private final BackendService backendService;

    public BackendClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Encoded once at construction; NO_WRAP keeps Base64 from appending a line break, which
        // would make the header value invalid.
        final String headerAuthorization = "Basic " + Base64.encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);
        client.addInterceptor(chain -> addAuthHeaders(headerAuthorization, chain));

        // Gson serializes bodies by field name, so renaming a body field changes the JSON sent;
        // responses typed as ResponseBody are passed through without Gson.
        backendService = new Retrofit.Builder()
                  .baseUrl(System.getProperty("backend.url", "https://api.backend.example/"))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(enableTls12(client).build())
                .build()
                .create(BackendService.class);
    }

    // Devices below API 22 do not enable TLS 1.2 by default, so it is switched on here.
    public static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                // Initialising with all nulls uses the default key managers, trust managers and
                // random source.
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                // OkHttp takes the X509 trust manager together with a custom socket factory.
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), getDefaultTrustManager());

                // Replacing the connection specs with this single TLS 1.2 spec also drops OkHttp's
                // cleartext spec, so on these devices plain http URLs are refused.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);

                client.connectionSpecs(specs);

            } catch (Exception e) {
                Log.e("BackendClient", "Error while setting TLS 1.2", e);
            }
        }
        return client;
    }

    /**
     * Initialising with a null KeyStore loads the platform's default trusted certificates. The
     * first X509 manager found is returned, or null when there is none.
     */
    private static X509TrustManager getDefaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        return null;
    }

    private static UserModel parseUserModel(Response<ResponseBody> response) throws Exception {
        return UserModel.fromJson(JsonPathReader.parseResponse(response));
    }

    private static ClientToken parseClientToken(Response<ResponseBody> response) throws Exception {
        return ClientToken.fromJson(JsonPathReader.parseResponse(response));
    }

    private static Directions parseDirections(Response<ResponseBody> response) throws Exception {
        return Directions.fromJson(JsonPathReader.parseResponse(response));
    }

    /**
     * Reads the top-level incidents array and converts each entry in order, treating every element
     * as a map.
     */
    private static List<Incident> parseIncidents(Response<ResponseBody> response) throws Exception {
        List<Map<String, Object>> incidentsList = JsonPathReader.getList(JsonPathReader.parseResponse(response), "incidents");
        List<Incident> incidentsResult = new ArrayList<>();
        for (Map<String, Object> incidentMap : incidentsList) {
            incidentsResult.add(Incident.fromJson(incidentMap));
        }
        return incidentsResult;
    }

    /**
     * Keeps incidents with no completion time, incidents whose completion parses to null, and
     * incidents finishing after now. For example, one completing in an hour is kept and one
     * completed yesterday is dropped. The current time is read again for each incident.
     */
    private static List<Incident> filterActiveIncidents(List<Incident> incidentsList) throws Exception {
        List<Incident> incidentsResult = new ArrayList<>();

        for (Incident incident : incidentsList) {
            if (incident.completion != null) {
                Calendar completionTime = CalendarUtil.parseIsoDateTime(incident.completion, null);
                Calendar currentTime = CalendarUtil.now();

                if (completionTime == null || completionTime.after(currentTime)) {
                    incidentsResult.add(incident);
                }
            } else {
                incidentsResult.add(incident);
            }
        }

        return incidentsResult;
    }

    /**
     * Unlike the other parsers, this one checks the status. A non-2xx reply throws with the error
     * body text, which the map step turns into onError for createTransaction callers.
     */
    private static TransactionResponse parseTransactionResponse(Response<ResponseBody> response) throws Exception {
        Log.d("BackendClient", "mBackendService.makePayment success: " + response.isSuccessful());
        if (response.isSuccessful()) {
            return TransactionResponse.fromJson(JsonPathReader.parseResponse(response));
        } else {
            throw new Exception(response.errorBody().string());
        }
    }

    /**
     * header() replaces any same-named header already on the request rather than adding a second
     * one. The user id is read on every request, so a sign-in takes effect on the next call.
     */
    private static okhttp3.Response addAuthHeaders(String headerAuthorization, Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder()
                .header("Authorization", headerAuthorization)
                .method(request.method(), request.body());

        if (AuthPrefs.getUserId() != null) {
            requestBuilder.header("X-Airport-User", AuthPrefs.getUserId());
        }

        return chain.proceed(requestBuilder.build());
    }

    private static VoidTransactionResponse parseVoidTransactionResponse(Response<ResponseBody> response) throws Exception {
        return VoidTransactionResponse.fromJson(JsonPathReader.parseResponse(response));
    }

    // BackendService functions

    public Observable<UserModel> authenticate(String user) {
        BackendService.AuthBody authBody = new BackendService.AuthBody();
        authBody.user = user;

        return backendService.auth(authBody).map(response -> parseUserModel(response));
    }

    public Observable<ClientToken> getClientToken(String user) {
        ClientTokenBody clientTokenBody = new ClientTokenBody(user);

        return backendService.getClientToken(clientTokenBody).map(response -> parseClientToken(response));
    }

    public Observable<Directions> fetchDirections(LatLng origin, LatLng destination) {
        BackendService.DirectionsBody body = new BackendService.DirectionsBody();
        body.user = AuthPrefs.getUserId();
        // %f prints six decimals, so -31.94, 115.97 becomes "-31.940000,115.970000", with the
        // decimal separator set by the locale from CalendarUtil.getLocale(). With no signed-in
        // user, body.user is null and Gson leaves it out of the JSON.
        body.params.origin = String.format(CalendarUtil.getLocale(), "%f,%f", origin.latitude, origin.longitude);
        body.params.destination = String.format(CalendarUtil.getLocale(), "%f,%f", destination.latitude, destination.longitude);

        return backendService.getDirections(body).map(response -> parseDirections(response));
    }

    public Observable<List<Incident>> fetchIncidents() {
        // Parsing and the active-only filter run as two map steps on the same emission, so
        // subscribers receive only the filtered list.
        return backendService.getIncidents().map(response -> parseIncidents(response)).map(incidentList -> filterActiveIncidents(incidentList));
    }

    public Observable<Map<String, Object>> getRoutes() {
        // Routes are passed on as the parsed JSON map without conversion to a model.
        return backendService.getRoutes().map(response -> JsonPathReader.parseResponse(response));
    }

    public Observable<TransactionResponse> createTransaction(Integer amount, String nonce, String paymentInstrumentType, String cardType, String debit) {
        Log.d("BackendClient", "makePayment begin");
        CheckoutBody checkoutBody = new CheckoutBody(amount, nonce, paymentInstrumentType, cardType, debit);
        return backendService.makePayment(checkoutBody).map(response -> parseTransactionResponse(response));
    }

    public Observable<VoidTransactionResponse> voidTransaction(String transactionId) {
        VoidTransactionBody voidTransactionBody = new VoidTransactionBody(transactionId);
        return backendService.voidTransaction(voidTransactionBody).map(response -> parseVoidTransactionResponse(response));
    }

    // Service Interface

    private interface BackendService {
        /**
         * Every endpoint returns Response<ResponseBody>, so with Retrofit's RxJava adapter HTTP
         * error statuses are emitted as values and only network or parse failures become errors.
         */
        @POST("auth/v4")
        Observable<Response<ResponseBody>> auth(@Body AuthBody body);
        @GET("healthcheck")
        Observable<Response<ResponseBody>> healthCheck();
        @GET("data/routes")
        Observable<Response<ResponseBody>> getRoutes();
        @POST("directions")
        Observable<Response<ResponseBody>> getDirections(@Body DirectionsBody body);
        @GET("incidents")
        Observable<Response<ResponseBody>> getIncidents();
        @POST("payments/client_token")
        Observable<Response<ResponseBody>> getClientToken(@Body ClientTokenBody body);
        @POST("payments/checkout")
        Observable<Response<ResponseBody>> makePayment(@Body CheckoutBody body);
        @POST("payments/settle_transaction")
        Observable<Response<ResponseBody>> settleTransaction(@Body SettleTransactionBody body);
        @POST("payments/void_transaction")
        Observable<Response<ResponseBody>> voidTransaction(@Body VoidTransactionBody body);

        class AuthBody {
            String user;
        }
        class DirectionsBody {
            String user;
            /**
             * params is created along with the body so callers can fill origin and destination
             * directly; Gson nests it as a params object.
             */
            final Params params = new Params();

            static class Params {
                String origin;
                String destination;
            }
        }
    }

    /**
     * These payment bodies live outside the service interface but are serialized the same way, one
     * JSON key per public field.
     */
    public static class ClientTokenBody {
        public final String user;

        ClientTokenBody(String user) {
            this.user = user;
        }
    }

    /**
     * amount is boxed, so a null amount is left out of the JSON rather than sent as zero.
     */
    public static class CheckoutBody {
        public final Integer amount;
        public final String nonce;
        public final String paymentInstrumentType;
        public final String cardType;
        public final String debit;

        CheckoutBody(Integer amount, String nonce, String paymentInstrumentType, String cardType, String debit) {
            this.amount = amount;
            this.nonce = nonce;
            this.paymentInstrumentType = paymentInstrumentType;
            this.cardType = cardType;
            this.debit = debit;
        }
    }

    public static class SettleTransactionBody {
        public final String transactionId;

        SettleTransactionBody(String transactionId) {
            this.transactionId = transactionId;
        }
    }

    public static class VoidTransactionBody {
        public final String transactionId;

        VoidTransactionBody(String transactionId) {
            this.transactionId = transactionId;
        }
    }
}

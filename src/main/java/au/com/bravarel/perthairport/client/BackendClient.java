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

import c2.SessionManager;

import ca.g_2;

import com.google.android.gms.maps.model.LatLng;

import ec.b0_2;
import ec.e0_2;
import ec.g0_2;
import ec.h0_2;
import ec.j0_2;
import ec.l_2;
import ec.y_2;

import ja.i_2;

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

import qc.o_2;
import qc.p_2;

import rc.a_2;

import sc.f_2;

import app.util.CalendarUtil;
import app.util.JsonPathReader;
import app.util.Tls12SocketFactory;

public class BackendClient {

    private final BackendService backendService;

    public BackendClient() {
        b0_2.b_2 client = new b0_2.b_2();
        // The credential is encoded once at construction and reused by every request; NO_WRAP
        // keeps the header on one line.
        final String headerAuthorization = "Basic " + Base64.encodeToString("YOUR_USERNAME:YOUR_PASSWORD".getBytes(), Base64.NO_WRAP);
        client.a(chain -> addAuthHeaders(headerAuthorization, chain));

        backendService = new p_2.b_2()
                  .d("https://api.backend.example/")
                .a(g_2.d())
                .b(a_2.d())
                .g(enableTls12(client).b())
                .e()
                .d(BackendService.class);
    }

    // Devices below API 22 do not enable TLS 1.2 by default, so it is switched on here.
    public static b0_2.b_2 enableTls12(b0_2.b_2 client) {
        // Only older devices are altered; on API 22 and above the client builder is returned
        // untouched.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, null, null);
                // The socket factory is paired with the platform default trust manager, which may
                // be null if no X509 manager is found.
                client.e(new Tls12SocketFactory(sc.getSocketFactory()), getDefaultTrustManager());

                // The connection spec list is replaced with this single spec, so only TLS 1.2
                // connections are attempted on these devices.
                l_2 cs = new l_2.a_2(l_2.h)
                        .e(j0_2.TLS_1_2)
                        .a();

                List<l_2> specs = new ArrayList<>();
                specs.add(cs);

                client.c(specs);

            } catch (Exception e) {
                Log.e("BackendClient", "Error while setting TLS 1.2", e);
            }
        }
        return client;
    }

    private static X509TrustManager getDefaultTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trusted certificates.
        trustManagerFactory.init((KeyStore) null);
        TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
        for (TrustManager trustManager : trustManagers) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // Reached only if the platform offers no X509 trust manager.
        return null;
    }

    private static UserModel parseUserModel(o_2<h0_2> response) throws Exception {
        return UserModel.fromJson(JsonPathReader.parseResponse(response));
    }

    private static ClientToken parseClientToken(o_2<h0_2> response) throws Exception {
        return ClientToken.fromJson(JsonPathReader.parseResponse(response));
    }

    private static Directions parseDirections(o_2<h0_2> response) throws Exception {
        return Directions.fromJson(JsonPathReader.parseResponse(response));
    }

    private static List<Incident> parseIncidents(o_2<h0_2> response) throws Exception {
        // Expects the incidents list under the top-level "incidents" key.
        List<Map<String, Object>> incidentsList = JsonPathReader.getList(JsonPathReader.parseResponse(response), "incidents");
        List<Incident> incidentsResult = new ArrayList<>();
        for (Map<String, Object> incidentMap : incidentsList) {
            incidentsResult.add(Incident.fromJson(incidentMap));
        }
        return incidentsResult;
    }

    /**
     * An incident is kept when it has no completion, when its completion cannot be parsed, or when
     * completion is still in the future; one exactly equal to now is dropped.
     */
    private static List<Incident> filterActiveIncidents(List<Incident> incidentsList) throws Exception {
        List<Incident> incidentsResult = new ArrayList<>();

        for (Incident incident : incidentsList) {
            if (incident.completion != null) {
                Calendar completionTime = CalendarUtil.parseDate(incident.completion, null);
                // The current time is read per incident, so a long list compares against slightly
                // different instants.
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

    private static TransactionResponse parseTransactionResponse(o_2<h0_2> response) throws Exception {
        Log.d("BackendClient", "mBackendService.makePayment success: " + response.e());
        // A non-success response is turned into an error carrying the error body text rather than
        // parsed as a transaction.
        if (response.e()) {
            return TransactionResponse.fromJson(JsonPathReader.parseResponse(response));
        } else {
            throw new Exception(response.d().M());
        }
    }

    private static g0_2 addAuthHeaders(String headerAuthorization, y_2.a_2 chain) throws IOException {
        e0_2 request = chain.e();
        e0_2.a_2 requestBuilder = request.g()
                .c("Authorization", headerAuthorization)
                .e(request.f(), request.a());

        // The user header is added only when a session user exists, unlike the forecast client
        // which always adds it.
        if (SessionManager.getUserId() != null) {
            requestBuilder.c("X-Airport-User", SessionManager.getUserId());
        }

        return chain.d(requestBuilder.b());
    }

    private static VoidTransactionResponse parseVoidTransactionResponse(o_2<h0_2> response) throws Exception {
        return VoidTransactionResponse.fromJson(JsonPathReader.parseResponse(response));
    }

    // BackendService functions

    public i_2<UserModel> authenticate(String user) {
        BackendService.AuthBody authBody = new BackendService.AuthBody();
        authBody.user = user;

        return backendService.auth(authBody).s(response -> parseUserModel(response));
    }

    public i_2<ClientToken> fetchClientToken(String user) {
        ClientTokenBody clientTokenBody = new ClientTokenBody(user);

        return backendService.getClientToken(clientTokenBody).s(response -> parseClientToken(response));
    }

    public i_2<Directions> fetchDirections(LatLng origin, LatLng destination) {
        BackendService.DirectionsBody body = new BackendService.DirectionsBody();
        body.user = SessionManager.getUserId();
        // The locale decides the decimal separator, so a comma locale would format coordinates
        // like 1,5 instead of 1.5.
        body.params.origin = String.format(CalendarUtil.getLocale(), "%f,%f", origin.latitude, origin.longitude);
        body.params.destination = String.format(CalendarUtil.getLocale(), "%f,%f", destination.latitude, destination.longitude);

        return backendService.getDirections(body).s(response -> parseDirections(response));
    }

    public i_2<List<Incident>> fetchIncidents() {
        // Parsing happens before filtering, so an incident that fails to parse fails the whole
        // list.
        return backendService.getIncidents().s(response -> parseIncidents(response)).s(incidentList -> filterActiveIncidents(incidentList));
    }

    public i_2<Map<String, Object>> fetchRoutes() {
        return backendService.getRoutes().s(response -> JsonPathReader.parseResponse(response));
    }

    /**
     * Amount and the other fields are passed to the checkout body exactly as given, with no
     * validation here.
     */
    public i_2<TransactionResponse> makePayment2(Integer amount, String nonce, String paymentInstrumentType, String cardType, String debit) {
        Log.d("BackendClient", "makePayment begin");
        CheckoutBody checkoutBody = new CheckoutBody(amount, nonce, paymentInstrumentType, cardType, debit);
        return backendService.makePayment(checkoutBody).s(response -> parseTransactionResponse(response));
    }

    public i_2<VoidTransactionResponse> voidTransaction2(String transactionId) {
        VoidTransactionBody voidTransactionBody = new VoidTransactionBody(transactionId);
        return backendService.voidTransaction(voidTransactionBody).s(response -> parseVoidTransactionResponse(response));
    }

    // Service Interface

    private interface BackendService {
        @sc.o_2("auth/v4")
        i_2<o_2<h0_2>> auth(@sc.a_2 AuthBody body);
        @f_2("healthcheck")
        i_2<o_2<h0_2>> healthCheck();
        @f_2("data/routes")
        i_2<o_2<h0_2>> getRoutes();
        @sc.o_2("directions")
        i_2<o_2<h0_2>> getDirections(@sc.a_2 DirectionsBody body);
        @f_2("incidents")
        i_2<o_2<h0_2>> getIncidents();
        @sc.o_2("payments/client_token")
        i_2<o_2<h0_2>> getClientToken(@sc.a_2 ClientTokenBody body);
        @sc.o_2("payments/checkout")
        i_2<o_2<h0_2>> makePayment(@sc.a_2 CheckoutBody body);
        @sc.o_2("payments/settle_transaction")
        i_2<o_2<h0_2>> settleTransaction(@sc.a_2 SettleTransactionBody body);
        @sc.o_2("payments/void_transaction")
        i_2<o_2<h0_2>> voidTransaction(@sc.a_2 VoidTransactionBody body);

        class AuthBody {
            String user;
        }
        class DirectionsBody {
            String user;
            final Params params = new Params();

            static class Params {
                String origin;
                String destination;
            }
        }
    }

    public static class ClientTokenBody {
        public final String user;

        ClientTokenBody(String user) {
            this.user = user;
        }
    }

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

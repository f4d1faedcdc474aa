// Stands in for the parking operator's card-store page (PaymentCardStore) that the parking screen
// opens in its WebView. Billing stand-in: the page takes the card details and, as the real page
// does, finishes by redirecting to http://localhost/?payment_token=...&last4=NNNN; it gives no card
// token (the redirect carries payment_error instead) unless a test's own call sets one.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public final class CardStoreServer {

    private static HttpServer server;
    private static volatile String cardToken;

    private CardStoreServer() {
    }

    /** Starts the server on a free port; returns its base URL (ending in "/"). */
    public static String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (server == null) {
            server = StubHttp.start(port, Collections.singletonMap("/PaymentCardStore", CardStoreServer::handle));
        }
        return StubHttp.baseUrl(server);
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Billing: the token the page gives for the next stored card; null (the default) gives none. */
    public static void setCardToken(String token) {
        cardToken = token;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = StubHttp.params(StubHttp.body(exchange));
            String number = form.getOrDefault("card_number", "").replaceAll("[ -]", "");
            if (!number.matches("\\d{12,19}") || !luhn(number) || !form.getOrDefault("expiry", "").matches("(0[1-9]|1[0-2])/\\d{2}")) {
                page(exchange, "The card details are not valid.");
            } else if (cardToken == null) {
                StubHttp.redirect(exchange, "http://localhost/?payment_error=" + URLEncoder.encode("The card was not accepted", StandardCharsets.UTF_8));
            } else {
                StubHttp.redirect(exchange, "http://localhost/?payment_token=" + URLEncoder.encode(cardToken, StandardCharsets.UTF_8)
                        + "&last4=" + number.substring(number.length() - 4));
            }
        } else {
            page(exchange, "");
        }
    }

    private static void page(HttpExchange exchange, String message) throws IOException {
        StubHttp.send(exchange, 200, "text/html", "<!DOCTYPE html><html><head><title>Store a payment card</title></head><body>"
                + "<h1>Store a payment card</h1><p>" + message + "</p>"
                + "<form method=\"post\" action=\"PaymentCardStore\">"
                + "<label>Name on card <input name=\"card_name\"></label>"
                + "<label>Card number <input name=\"card_number\" inputmode=\"numeric\"></label>"
                + "<label>Expiry (MM/YY) <input name=\"expiry\"></label>"
                + "<label>Security code <input name=\"cvv\" inputmode=\"numeric\"></label>"
                + "<button type=\"submit\">Save card</button></form></body></html>");
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}

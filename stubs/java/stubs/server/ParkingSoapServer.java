// Stands in for the parking booking SOAP service (ServiceParkspaceMaster201803.asmx) that
// client/ChauntryClient calls: availability and prices from stubs/data/carparks.json and the
// requested dates, upgrades, add-ons and the two booking operations (a new booking reference, the
// price and a barcode image). The operation is chosen by the SOAPAction header; the request's
// fields are read by element name from the SOAP body. A bad request is answered with errorcode
// (the codes of universal/chauntry/Errors where one fits) and errortext.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import static stubs.server.StubHttp.isBlank;
import static stubs.server.StubHttp.num;
import static stubs.server.StubHttp.str;

public final class ParkingSoapServer {

    private static final String NAMESPACE = "http://www.chauntry.com/bookingws3/ParkspaceMaster/2018/03/";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("ddMMuuuu").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HHmm").withResolverStyle(ResolverStyle.STRICT);
    private static final ZoneOffset PERTH = ZoneOffset.ofHours(8);

    private static HttpServer server;
    private static final AtomicInteger keyNumber = new AtomicInteger(7000);
    private static final AtomicInteger bookingNumber = new AtomicInteger(482100);
    private static final AtomicInteger requests = new AtomicInteger();
    private static final List<Booking> bookings = Collections.synchronizedList(new ArrayList<>());

    private ParkingSoapServer() {
    }

    /** Starts the server on a free port; returns its base URL (ending in "bookingws3/"). */
    public static String start() {
        return start(0);
    }

    public static synchronized String start(int port) {
        if (server == null) {
            server = StubHttp.start(port, Collections.singletonMap("/bookingws3/ServiceParkspaceMaster201803.asmx", ParkingSoapServer::handle));
        }
        return StubHttp.baseUrl(server) + "bookingws3/";
    }

    /** How many requests the server has answered. */
    public static int requestCount() {
        return requests.get();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static final class Booking {
        String reference;
        String carParkCode;
        LocalDateTime entry;
        LocalDateTime exit;
        String registration;
        String price;
    }

    /** A refused request: answered with errorcode and errortext. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String text) {
            super(text);
            this.code = code;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        action = action == null ? "" : action.replace("\"", "");
        String operation = action.startsWith(NAMESPACE) ? action.substring(NAMESPACE.length()) : action;
        Request request;
        try {
            request = new Request(StubHttp.body(exchange));
        } catch (Exception e) {
            fault(exchange, "soap:Client", "The request is not a SOAP message: " + e.getMessage());
            return;
        }
        StringBuilder result = new StringBuilder();
        try {
            switch (operation) {
                case "ParkingNewBookingAvailability":
                    availability(request, result);
                    break;
                case "ParkingNewBookingPriceAndUpgrades":
                    upgrades(request, result);
                    break;
                case "ParkingNewBookingAddOns":
                    addOns(request, result);
                    break;
                case "ParkingNewBookingMake":
                case "BookingsNewBookingMake":
                    book(request, result);
                    break;
                default:
                    fault(exchange, "soap:Client", "Unknown SOAPAction: " + action);
                    return;
            }
            result.insert(0, tag("errorcode", "0") + tag("errortext", ""));
        } catch (Refusal refusal) {
            result.setLength(0);
            result.append(tag("errorcode", Integer.toString(refusal.code))).append(tag("errortext", refusal.getMessage()));
            if (operation.equals("ParkingNewBookingAvailability")) {
                result.append(tag("numberofitems", "0"));
            } else if (operation.equals("ParkingNewBookingAddOns")) {
                result.append(tag("numberofaddons", "0"));
            }
        }
        StubHttp.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + operation + "Response xmlns=\"" + NAMESPACE + "\"><" + operation + "Result>" + result
                + "</" + operation + "Result></" + operation + "Response></soap:Body></soap:Envelope>");
    }

    private static void availability(Request request, StringBuilder out) throws Refusal {
        LocalDateTime[] stay = stay(request);
        String terminal = request.get("terminal", "terminalcode");
        StringBuilder items = new StringBuilder();
        int count = 0;
        for (Map<String, Object> carPark : carParks()) {
            if ((isBlank(terminal) || servesTerminal(carPark, terminal)) && spacesLeft(carPark, stay) > 0) {
                double price = price(carPark, stay);
                double saving = days(stay) * num(carPark.get("driveUpDailyRate")) - price;
                items.append("<availcarpark>")
                        .append(tag("carparkcode", str(carPark.get("carparkcode"))))
                        .append(tag("productcode", str(carPark.get("productcode"))))
                        .append(tag("name", str(carPark.get("name"))))
                        .append(tag("bulletpointone", str(carPark.get("bulletpointone"))))
                        .append(tag("bulletpointtwo", str(carPark.get("bulletpointtwo"))))
                        .append(tag("price", money(price)))
                        .append(tag("savingstring", saving > 0 ? "Save $" + money(saving) : ""))
                        .append("</availcarpark>");
                count++;
            }
        }
        out.append(tag("keyno", "K" + keyNumber.incrementAndGet()))
                .append(tag("numberofitems", Integer.toString(count)))
                .append("<items>").append(items).append("</items>");
    }

    private static void upgrades(Request request, StringBuilder out) throws Refusal {
        Map<String, Object> carPark = carPark(request);
        LocalDateTime[] stay = stay(request);
        double basePrice = price(carPark, stay);
        out.append("<upgrades>");
        for (Object code : (List<?>) carPark.get("upgrades")) {
            Map<String, Object> target = carPark(str(code));
            if (target != null && spacesLeft(target, stay) > 0) {
                double price = price(target, stay);
                out.append("<supgrade>")
                        .append(tag("upgradecode", "UPG-" + target.get("carparkcode")))
                        .append(tag("carparkcode", str(target.get("carparkcode"))))
                        .append(tag("productcode", str(target.get("productcode"))))
                        .append(tag("name", "Upgrade to " + target.get("name")))
                        .append(tag("price", money(price)))
                        .append(tag("bulletone", str(target.get("bulletpointone"))))
                        .append(tag("bullettwo", str(target.get("bulletpointtwo"))))
                        .append(tag("bulletthree", "$" + money(price - basePrice) + " more than " + carPark.get("name")))
                        .append("</supgrade>");
            }
        }
        out.append("</upgrades>");
    }

    @SuppressWarnings("unchecked")
    private static void addOns(Request request, StringBuilder out) throws Refusal {
        Map<String, Object> carPark = carPark(request);
        stay(request);
        List<Map<String, Object>> addOns = (List<Map<String, Object>>) carPark.get("addons");
        out.append(tag("numberofaddons", Integer.toString(addOns.size()))).append("<addons>");
        for (Map<String, Object> addOn : addOns) {
            out.append("<availaddon>");
            for (String key : new String[]{"addoncode", "productcode", "name", "bulletpointone", "bulletpointtwo", "priceperitem"}) {
                out.append(tag(key, str(addOn.get(key))));
            }
            out.append("</availaddon>");
        }
        out.append("</addons>");
    }

    @SuppressWarnings("unchecked")
    private static void book(Request request, StringBuilder out) throws Refusal {
        Map<String, Object> carPark = carPark(request);
        LocalDateTime[] stay = stay(request);
        String token = request.get("paymenttoken", "payment_token");
        String registration = request.get("vehicleregistration", "registration", "vehiclelicense", "vehicleregistrationnumber");
        if (isBlank(token)) {
            throw new Refusal(60, "The payment token is missing");
        }
        if (isBlank(registration)) {
            throw new Refusal(60, "The vehicle registration is missing");
        }
        double total = price(carPark, stay);
        for (String[] item : request.addOns) {
            Map<String, Object> found = null;
            for (Map<String, Object> addOn : (List<Map<String, Object>>) carPark.get("addons")) {
                if (item[0].equals(addOn.get("productcode")) || item[0].equals(addOn.get("addoncode"))) {
                    found = addOn;
                }
            }
            if (found == null) {
                throw new Refusal(59, "Add-on " + item[0] + " is not offered at " + carPark.get("name"));
            }
            total += Double.parseDouble(str(found.get("priceperitem"))) * Math.max(1, Integer.parseInt(item[1].isEmpty() ? "1" : item[1]));
        }
        Booking booking = new Booking();
        synchronized (bookings) {
            if (spacesLeft(carPark, stay) <= 0) {
                throw new Refusal(61, "There are no spaces left in " + carPark.get("name") + " for these dates");
            }
            booking.reference = "PB" + bookingNumber.incrementAndGet();
            booking.carParkCode = str(carPark.get("carparkcode"));
            booking.entry = stay[0];
            booking.exit = stay[1];
            booking.registration = registration;
            booking.price = money(total);
            bookings.add(booking);
        }
        out.append(tag("bookingref", booking.reference))
                .append(tag("price", booking.price))
                .append(tag("barcodefile", barcode(booking.reference)));
    }

    /** Entry and exit of the requested stay, checked as the service checks them. */
    private static LocalDateTime[] stay(Request request) throws Refusal {
        LocalDate startDate = date(request.get("startdate", "start_date_ddmmyyyy"), 54, "The entry date is not valid");
        LocalTime startTime = time(request.get("arrivaltimehhmm", "start_time_hhmm"), 55, "The arrival time is blank");
        LocalDate endDate = date(request.get("enddate", "end_date_ddmmyyyy"), 57, "The return date is not valid");
        LocalTime endTime = time(request.get("departuretimehhmm", "end_time_hhmm"), 58, "The departure time is blank");
        LocalDateTime entry = LocalDateTime.of(startDate, startTime);
        LocalDateTime exit = LocalDateTime.of(endDate, endTime);
        if (entry.isBefore(LocalDateTime.now(PERTH).minusHours(1))) {
            throw new Refusal(53, "Dates in the past are unavailable");
        }
        if (!exit.isAfter(entry)) {
            throw new Refusal(56, "The departure date and time must be after the arrival date and time");
        }
        return new LocalDateTime[]{entry, exit};
    }

    private static LocalDate date(String value, int code, String text) throws Refusal {
        try {
            return LocalDate.parse(value == null ? "" : value.trim(), DATE);
        } catch (DateTimeParseException e) {
            throw new Refusal(code, text);
        }
    }

    private static LocalTime time(String value, int code, String text) throws Refusal {
        try {
            return LocalTime.parse(value == null ? "" : value.trim(), TIME);
        } catch (DateTimeParseException e) {
            throw new Refusal(code, text);
        }
    }

    private static long days(LocalDateTime[] stay) {
        return Math.max(1, (ChronoUnit.MINUTES.between(stay[0], stay[1]) + 1439) / 1440);
    }

    private static double price(Map<String, Object> carPark, LocalDateTime[] stay) {
        return days(stay) * num(carPark.get("dailyRate"));
    }

    private static int spacesLeft(Map<String, Object> carPark, LocalDateTime[] stay) {
        int taken = 0;
        synchronized (bookings) {
            for (Booking booking : bookings) {
                if (booking.carParkCode.equals(carPark.get("carparkcode")) && booking.entry.isBefore(stay[1]) && stay[0].isBefore(booking.exit)) {
                    taken++;
                }
            }
        }
        return (int) num(carPark.get("spaces")) - taken;
    }

    private static boolean servesTerminal(Map<String, Object> carPark, String terminal) {
        for (Object served : (List<?>) carPark.get("terminals")) {
            if (terminal.trim().equalsIgnoreCase(str(served))) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> carPark(Request request) throws Refusal {
        String code = request.get("carparkcode", "code");
        if (isBlank(code)) {
            throw new Refusal(59, "The car park code is blank");
        }
        Map<String, Object> carPark = carPark(code.trim());
        String product = request.get("productcode", "product_code");
        if (carPark == null || (!isBlank(product) && !product.trim().equals(carPark.get("productcode")))) {
            throw new Refusal(59, "Unknown car park " + code + (isBlank(product) ? "" : " / " + product));
        }
        return carPark;
    }

    private static Map<String, Object> carPark(String code) {
        for (Map<String, Object> carPark : carParks()) {
            if (code.equals(carPark.get("carparkcode"))) {
                return carPark;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> carParks() {
        return (List<Map<String, Object>>) StubHttp.readData("carparks.json").get("carparks");
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + (value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")) + "</" + name + ">";
    }

    /** A PNG barcode of the booking reference (each character's bits as narrow and wide bars), base64. */
    private static String barcode(String reference) {
        int width = 20 + reference.length() * 8 * 6;
        BufferedImage image = new BufferedImage(width, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < 60; y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        int x = 10;
        for (byte b : reference.getBytes(StandardCharsets.US_ASCII)) {
            for (int bit = 7; bit >= 0; bit--) {
                int bar = ((b >> bit) & 1) == 1 ? 4 : 2;
                for (int dx = 0; dx < bar; dx++) {
                    for (int y = 5; y < 55; y++) {
                        image.setRGB(x + dx, y, 0x000000);
                    }
                }
                x += 6;
            }
        }
        try {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fault(HttpExchange exchange, String code, String text) throws IOException {
        StubHttp.send(exchange, 500, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + tag("faultcode", code) + tag("faultstring", text) + "</soap:Fault></soap:Body></soap:Envelope>");
    }

    /** The fields of a SOAP request: each element's text by its lower-cased name, and the add-ons. */
    private static final class Request {
        private static final Pattern ADD_ON = Pattern.compile("<code>(.*?)</code>\\s*(?:<quantity>(\\d*)</quantity>)?");

        final Map<String, String> fields = new LinkedHashMap<>();
        final List<String[]> addOns = new ArrayList<>();

        Request(String xml) throws Exception {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            read(document.getDocumentElement());
        }

        private void read(Element element) {
            String name = (element.getLocalName() != null ? element.getLocalName() : element.getNodeName()).toLowerCase(Locale.ROOT);
            if (name.equals("dtoaddonrequest")) {
                addOns.add(new String[]{childText(element, "code"), childText(element, "quantity")});
                return;
            }
            boolean leaf = true;
            NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                if (children.item(i) instanceof Element) {
                    leaf = false;
                    read((Element) children.item(i));
                }
            }
            String text = element.getTextContent();
            if (leaf && !fields.containsKey(name)) {
                fields.put(name, text);
            }
            // The add-ons field carries its own markup (addon001 ... with code and quantity).
            if (name.equals("addsons")) {
                Matcher matcher = ADD_ON.matcher(leaf ? text : nodeMarkup(element));
                while (matcher.find()) {
                    addOns.add(new String[]{matcher.group(1).trim(), matcher.group(2) == null ? "" : matcher.group(2)});
                }
            }
        }

        private static String childText(Element element, String name) {
            NodeList children = element.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                if (child instanceof Element && name.equalsIgnoreCase(child.getLocalName() != null ? child.getLocalName() : child.getNodeName())) {
                    return child.getTextContent().trim();
                }
            }
            return "";
        }

        private static String nodeMarkup(Element element) {
            StringBuilder markup = new StringBuilder();
            NodeList codes = element.getElementsByTagNameNS("*", "code");
            NodeList quantities = element.getElementsByTagNameNS("*", "quantity");
            for (int i = 0; i < codes.getLength(); i++) {
                markup.append("<code>").append(codes.item(i).getTextContent()).append("</code>");
                if (i < quantities.getLength()) {
                    markup.append("<quantity>").append(quantities.item(i).getTextContent()).append("</quantity>");
                }
            }
            return markup.toString();
        }

        /** The first non-empty field among the given names. */
        String get(String... names) {
            for (String name : names) {
                String value = fields.get(name);
                if (!isBlank(value)) {
                    return value;
                }
            }
            return null;
        }
    }
}

/*
 * Turns two forecast maps, one for the flight's departure airport and one for its arrival airport,
 * into a weather card. fromJson checks each map with validateJson and, only when it passes, copies
 * the first period of the first response into the origin or destination fields; a side that fails
 * is left null. weatherCodeFromString reduces the coded weather string to a WeatherCode. It picks
 * the category from the third colon-separated part and, for some codes, uses
 * getOverallWeatherIntensity (an average of weights for the first two parts) to choose between two
 * categories.
 */
package au.com.bravarel.perthairport.universal.cards;

import au.com.bravarel.perthairport.universal.FlightModel;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import app.util.CalendarUtil;
import app.util.JsonPathReader;

public class WeatherCardInfo extends CardInfoBase {

    /**
     * Categories that weatherCodeFromString reduces a coded forecast to; UNKNOWN covers null,
     * empty, malformed and unmatched input.
     */
    public enum WeatherCode {
        CLOUDY,
        PARTLY_CLOUDY,
        RAINY,
        SNOWY,
        STORMY,
        CLEAR,
        UNKNOWN;
    }

    /**
     * Set together by fromJson from the origin forecast; all five stay null when that forecast
     * fails validateJson.
     */
    public String originCity;
    public WeatherCode originWeatherCode;
    public String originTemp;
    public String originSummary;
    public Calendar originDate;

    /**
     * Filled like the origin group, from the destination forecast and the arrival airport.
     */
    public String destinationCity;
    public WeatherCode destinationWeatherCode;
    public String destinationTemp;
    public String destinationSummary;
    public Calendar destinationDate;

    @Override
    public int getType() {
        return Cards.kWeather;
    }

    /**
     * Both sides run the same steps independently, so a null or failed map on one side does not
     * stop the other from being filled, and a card is returned in every case.
     */
    public static WeatherCardInfo fromJson(FlightModel flightModel,
                                           Map<String, Object> jsonOrigin,
                                           Map<String, Object> jsonDestination) {
        WeatherCardInfo weatherCard = new WeatherCardInfo();
        // Passing here means response and the first entry's periods are non-empty, which keeps the
        // two get(0) calls below in range.
        if (validateJson(jsonOrigin)) {
            List<Map<String, Object>> response = JsonPathReader.getListOfMaps(jsonOrigin, "response");
            List<Map<String, Object>> periods = JsonPathReader.getListOfMaps(response.get(0), "periods");
            Map<String, Object> forecast = periods.get(0);
            // The city name comes from the flight's departure airport, not from the forecast.
            weatherCard.originCity = flightModel.departureAirport.city;
            weatherCard.originWeatherCode = weatherCodeFromString(JsonPathReader.getString(forecast, "weatherPrimaryCoded"));
            // The number is joined to a space and degree sign, so a value of 21 becomes "21 °C";
            // the digits are the returned number's own string form.
            weatherCard.originTemp = JsonPathReader.getNumber(forecast, "avgTempC") + " \u00b0C";
            weatherCard.originSummary = JsonPathReader.getString(forecast, "weatherPrimary");
            // dateTimeISO is read with a time zone derived from the departure airport's utcOffset.
            weatherCard.originDate = JsonPathReader.getCalendar(forecast, "dateTimeISO",
                    CalendarUtil.timeZoneFromOffset(flightModel.departureAirport.utcOffset));
        }
        if (validateJson(jsonDestination)) {
            List<Map<String, Object>> response = JsonPathReader.getListOfMaps(jsonDestination, "response");
            List<Map<String, Object>> periods = JsonPathReader.getListOfMaps(response.get(0), "periods");
            Map<String, Object> forecast = periods.get(0);
            weatherCard.destinationCity = flightModel.arrivalAirport.city;
            weatherCard.destinationWeatherCode = weatherCodeFromString(JsonPathReader.getString(forecast, "weatherPrimaryCoded"));
            weatherCard.destinationTemp = JsonPathReader.getNumber(forecast, "avgTempC") + " \u00b0C";
            weatherCard.destinationSummary = JsonPathReader.getString(forecast, "weatherPrimary");
            // Uses the arrival airport's offset, so the two dates can lie in different zones.
            weatherCard.destinationDate = JsonPathReader.getCalendar(forecast, "dateTimeISO",
                    CalendarUtil.timeZoneFromOffset(flightModel.arrivalAirport.utcOffset));
        }
        return weatherCard;
    }

    /**
     * Each check runs only when all earlier ones passed, so later lookups never touch a null map
     * or list; a null map, a false success flag, a missing or empty response list, or a missing or
     * empty periods list all give false.
     */
    private static boolean validateJson(Map<String, Object> json) {
        boolean success = json != null;
        if (success) {
            success = JsonPathReader.getBoolean(json, "success");
        }
        if (success) {
            List<Map<String, Object>> response = JsonPathReader.getListOfMaps(json, "response");
            success = response != null;
            if (success) {
                success = response.size() > 0;
            }
            if (success) {
                // Only the first response entry is checked because fromJson reads only that one.
                List<Map<String, Object>> periods = JsonPathReader.getListOfMaps(response.get(0), "periods");
                success = periods != null && periods.size() > 0;
            }
        }
        return success;
    }

    /**
     * Weights on a 0.1 to 1.0 scale given to primary codes; PARTLY and PARTLY_RAINY also serve as
     * thresholds in weatherCodeFromString.
     */
    private static final float VERY_SNOWY = 1.0f;
    private static final float SNOWY = 0.9f;
    private static final float RAINY = 0.7f;
    private static final float PARTLY_RAINY = 0.6f;
    private static final float PARTLY = 0.5f;
    private static final float MOSTLY_CLOUDY = 0.4f;
    private static final float CLOUDY = 0.3f;
    private static final float CLOUDY_FOG = 0.2f;
    private static final float HAZE = 0.1f;

    /**
     * Weights for secondary codes; an unlisted secondary falls back to PARTLY (0.5).
     */
    private static final float VERY_HIGH = 1.0f;
    private static final float HIGH = 0.75f;
    private static final float LOW = 0.25f;

    /**
     * For "L:H:ZR" the intensity is (0.7 + 0.75) / 2 = 0.725, above 0.6, so the result is SNOWY;
     * for "::A" it is 0.5, not above 0.5, so RAINY.
     */
    public static WeatherCode weatherCodeFromString(String coded) {
        if (coded == null || coded.isEmpty()) {
            return WeatherCode.UNKNOWN;
        }

        WeatherCode weatherCode;
        try {
            // split drops trailing empty strings, so "L:H:" yields only two parts and codes[2]
            // throws, ending in UNKNOWN via the catch; parts after the third are ignored.
            String[] codes = coded.split(":");
            String primary = codes[0];
            String secondary = codes[1];
            String tertiary = codes[2];
            float intensity;
            // Without both weighting parts the intensity is 0.5, exactly the PARTLY threshold, so
            // every strict comparison below takes its second outcome.
            if (primary.isEmpty() || secondary.isEmpty()) {
                intensity = PARTLY;
            } else {
                intensity = getOverallWeatherIntensity(primary, secondary);
            }
            // Matching uses equals, so codes must match exactly, case included; a tertiary found
            // in no branch gives UNKNOWN.
            if (tertiary.equals("RS") || tertiary.equals("SI") || tertiary.equals("WM")
                    || tertiary.equals("S") || tertiary.equals("SW") || tertiary.equals("BS")
                    || tertiary.equals("IC") || tertiary.equals("IP")) {
                weatherCode = WeatherCode.SNOWY;
            } else if (tertiary.equals("A")) {
                weatherCode = intensity > PARTLY ? WeatherCode.STORMY : WeatherCode.RAINY;
            } else if (tertiary.equals("T") || tertiary.equals("WP")) {
                weatherCode = WeatherCode.STORMY;
            } else if (tertiary.equals("R") || tertiary.equals("RW") || tertiary.equals("BY")) {
                weatherCode = WeatherCode.RAINY;
            } else if (tertiary.equals("BK") || tertiary.equals("OV")) {
                weatherCode = WeatherCode.CLOUDY;
            } else if (tertiary.equals("SC")) {
                weatherCode = WeatherCode.PARTLY_CLOUDY;
            } else if (tertiary.equals("CL") || tertiary.equals("FW")) {
                weatherCode = WeatherCode.CLEAR;
            } else if (tertiary.equals("BD") || tertiary.equals("BN") || tertiary.equals("VA")
                    || tertiary.equals("K")) {
                // ... if more than 50% intense: Cloudy, otherwise Partly Cloudy
                weatherCode = intensity > PARTLY ? WeatherCode.CLOUDY : WeatherCode.PARTLY_CLOUDY;
            } else if (tertiary.equals("BR") || tertiary.equals("F") || tertiary.equals("H")
                    || tertiary.equals("IF") || tertiary.equals("ZF")) {
                // ... if more than 50% intense: Cloudy, otherwise Partly Cloudy
                weatherCode = intensity > PARTLY ? WeatherCode.CLOUDY : WeatherCode.PARTLY_CLOUDY;
            } else if (tertiary.equals("ZL") || tertiary.equals("ZR") || tertiary.equals("ZY")) {
                // ... if more than 60% intense: Snowy, otherwise Rainy
                weatherCode = intensity > PARTLY_RAINY ? WeatherCode.SNOWY : WeatherCode.RAINY;
            } else if (tertiary.equals("L") || tertiary.equals("UP")) {
                // ... if more than 60% intense: Rainy, otherwise Cloudy
                weatherCode = intensity > PARTLY_RAINY ? WeatherCode.RAINY : WeatherCode.CLOUDY;
            } else if (tertiary.equals("FR")) {
                // .. if more than 60% intense: Snowy, otherwise Partly Cloudy
                weatherCode = intensity > PARTLY_RAINY ? WeatherCode.SNOWY : WeatherCode.PARTLY_CLOUDY;
            } else {
                weatherCode = WeatherCode.UNKNOWN;
            }
        } catch (Exception e) {
            // Reached when the input has fewer than three parts after trailing empties are
            // dropped, which throws on the array index.
            weatherCode = WeatherCode.UNKNOWN;
        }
        return weatherCode;
    }

    /**
     * Averages a primary weight (0.1 to 1.0, default 0.5) with a secondary weight (0.25 to 1.0,
     * default 0.5), so the result lies between 0.175 and 1.0; "W" with "VL" gives (1.0 + 0.25) / 2
     * = 0.625.
     */
    private static float getOverallWeatherIntensity(String primary, String secondary) {
        float weatherQuotient;
        switch (primary) {
            case "AR":
            case "O":
                weatherQuotient = MOSTLY_CLOUDY;
                break;
            case "SC":
                weatherQuotient = PARTLY_RAINY;
                break;
            case "IS":
            case "IN":
            case "VC":
                weatherQuotient = CLOUDY;
                break;
            case "C":
                weatherQuotient = CLOUDY_FOG;
                break;
            case "NM":
                weatherQuotient = SNOWY;
                break;
            case "FQ":
                weatherQuotient = SNOWY;
                break;
            case "PO":
            case "P":
                weatherQuotient = PARTLY;
                break;
            case "L":
                weatherQuotient = RAINY;
                break;
            case "S":
                weatherQuotient = HAZE;
                break;
            case "W":
            case "D":
                weatherQuotient = VERY_SNOWY;
                break;
            case "BR":
                weatherQuotient = HAZE;
                break;
            default:
                weatherQuotient = PARTLY;
        }
        float intensityQuotient;
        switch (secondary) {
            case "H":
                intensityQuotient = HIGH;
                break;
            case "VH":
                intensityQuotient = VERY_HIGH;
                break;
            case "VL":
                intensityQuotient = LOW;
                break;
            default:
                intensityQuotient = PARTLY;
                break;
        }
        return ((weatherQuotient + intensityQuotient) / 2.0f);
    }
}

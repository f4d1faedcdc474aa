/*
 * Models one flight and builds it from three JSON shapes: a flat cache map that toCacheJson
 * writes, flight-status JSON resolved against lookup lists in appResources, and FIDS records laid
 * over a clone of an existing model. Once the fields are filled, the Perth helpers pick
 * arrival-side or departure-side values depending on which end is Perth. The mostCurrent helpers
 * prefer actual over estimated over scheduled times, and flightProgress, delayMinutes and
 * getStatusString are derived from those. FirebaseKey turns flight code, Perth date and direction
 * into a string key, and parseFirebaseKey reads that string back. terminalMap is a mutable static
 * map shared by all instances and read only by probableTerminal.
 */
package au.com.bravarel.perthairport.universal;

import app.util.CalendarUtil;
import app.util.GeneralUtil;
import app.util.JsonPathReader;
import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlightModel extends ModelBase implements Cloneable {

  /**
   * Minutes away from schedule that still count as on time; a delay of exactly 10 or -10 minutes
   * is OnTime, and 11 is Delayed.
   */
  public static final int kDelayToleranceMinutes = 10;
  /**
   * Shared by all instances and filled from outside; keyed by the getFlightCode() form and read
   * only when a flight has no Perth terminal.
   */
  public static Map<String, String> terminalMap = new HashMap<String, String>();

  /**
   * Group 1 is the airline prefix (two or three letters, a letter then a digit, or a digit then a
   * letter), group 5 the digits and group 6 an optional trailing letter; for "zz123a" these are
   * "zz", "123" and "a".
   */
  private static final Pattern kFlightNumberPattern =
      Pattern.compile("^(([A-Za-z]{2,3})|([A-Za-z]\\d)|(\\d[A-Za-z]))(\\d+)([A-Za-z]?)$");
  /**
   * Parses the string FirebaseKey.toString builds: a word-character flight code, eight digits
   * split into year, month and day, and A or D for direction.
   */
  private static final Pattern kFirebaseKeyPattern =
      Pattern.compile("(\\w*):(\\d{4})(\\d{2})(\\d{2}):([AD])");

  /**
   * Returns a fresh matcher; matches() must succeed before its groups are read.
   */
  public static Matcher flightCodeMatcher( final String flightCode ) {
    return kFlightNumberPattern.matcher( flightCode );
  }

  /**
   * Returns {upper-cased prefix, digits}, or null when the whole string does not match; the
   * trailing letter is dropped, so "zz123a" gives {"ZZ", "123"}.
   */
  public static String[] flightCodeSplit( final String flightCode ) {
    final Matcher matcher = flightCodeMatcher( flightCode );
    if ( !matcher.matches() ) {
      return null;
    } else {
      return new String[] { matcher.group( 1 ).toUpperCase( CalendarUtil.getLocale() ), matcher.group( 5 ) };
    }
  }

  /**
   * Reads what toCacheJson writes. Times are stored as epoch seconds and multiplied by 1000, so
   * only whole seconds survive a round trip. A time field is set only when its key is present and
   * stays null otherwise, and the delay minutes stay 0 when absent.
   */
  public static FlightModel fromCacheJson( final Map<String, Object> json ) {
    final FlightModel flightModel = new FlightModel();

    flightModel.airline = AirlineModel.fromJson( JsonPathReader.getMap( json, "airline" ) );
    flightModel.status = Status.get( JsonPathReader.getString( json, "status" ) );

    flightModel.departureAirport = AirportModel.fromJson( JsonPathReader.getMap( json, "departureAirport" ) );
    flightModel.arrivalAirport = AirportModel.fromJson( JsonPathReader.getMap( json, "arrivalAirport" ) );

    // A missing or empty nature becomes "Unknown", which is how toCacheJson's empty label for
    // Unknown reads back.
    String natureStr = JsonPathReader.getString( json, "flightNature" );
    if (null == natureStr || natureStr.equals(""))
      natureStr = "Unknown";

    // valueOf needs the exact constant name; the labels toCacheJson writes for Domestic and
    // International equal their constant names.
    flightModel.flightNature = FlightNature.valueOf(natureStr);

    flightModel.flightId = JsonPathReader.getString( json, "flightId" );
    flightModel.flightNumber = JsonPathReader.getString( json, "flightNumber" );

    if ( json.containsKey( "scheduledGateDeparture" ) ) {
      // The calendar from CalendarUtil.now() only serves as a holder; the next line replaces its
      // instant with the stored one.
      flightModel.scheduledGateDeparture = CalendarUtil.now();
      // Seconds to milliseconds, e.g. 1,000,000 stored becomes 1,000,000,000 ms.
      flightModel.scheduledGateDeparture.setTimeInMillis( JsonPathReader.getNumber( json, "scheduledGateDeparture" ).longValue() * 1000L );
    }

    if ( json.containsKey( "estimatedGateDeparture" ) ) {
      flightModel.estimatedGateDeparture = CalendarUtil.now();
      flightModel.estimatedGateDeparture.setTimeInMillis( JsonPathReader.getNumber( json, "estimatedGateDeparture" ).longValue() * 1000L );
    }

    if ( json.containsKey( "actualGateDeparture" ) ) {
      flightModel.actualGateDeparture = CalendarUtil.now();
      flightModel.actualGateDeparture.setTimeInMillis( JsonPathReader.getNumber( json, "actualGateDeparture" ).longValue() * 1000L );
    }

    if ( json.containsKey( "scheduledGateArrival" ) ) {
      flightModel.scheduledGateArrival = CalendarUtil.now();
      flightModel.scheduledGateArrival.setTimeInMillis( JsonPathReader.getNumber( json, "scheduledGateArrival" ).longValue() * 1000L );
    }

    if ( json.containsKey( "estimatedGateArrival" ) ) {
      flightModel.estimatedGateArrival = CalendarUtil.now();
      flightModel.estimatedGateArrival.setTimeInMillis( JsonPathReader.getNumber( json, "estimatedGateArrival" ).longValue() * 1000L );
    }

    if ( json.containsKey( "actualGateArrival" ) ) {
      flightModel.actualGateArrival = CalendarUtil.now();
      flightModel.actualGateArrival.setTimeInMillis( JsonPathReader.getNumber( json, "actualGateArrival" ).longValue() * 1000L );
    }

    // intValue truncates any fractional minutes.
    if ( json.containsKey( "departureGateDelayMinutes" ) )
      flightModel.departureGateDelayMinutes = JsonPathReader.getNumber( json, "departureGateDelayMinutes" ).intValue();

    if ( json.containsKey( "arrivalGateDelayMinutes" ) )
      flightModel.arrivalGateDelayMinutes = JsonPathReader.getNumber( json, "arrivalGateDelayMinutes" ).intValue();

    flightModel.departureTerminal = JsonPathReader.getString( json, "departureTerminal" );
    flightModel.departureGate = JsonPathReader.getString( json, "departureGate" );

    flightModel.arrivalTerminal = JsonPathReader.getString( json, "arrivalTerminal" );
    flightModel.arrivalGate = JsonPathReader.getString( json, "arrivalGate" );

    flightModel.baggage = JsonPathReader.getString( json, "baggage" );

    return flightModel;
  }

  /**
   * Starts from an empty model, so every field that gets a value takes it from the FIDS record;
   * null input gives null.
   */
  public static FlightModel fromFIDSJson( final Map<String, Object> json ) {
    if ( json == null )
      return null;

    FlightModel flightModel = new FlightModel();
    // mergeFIDSJson works on a clone, so the returned object is not the empty model built here.
    return mergeFIDSJson( flightModel, json );
  }

  /**
   * Resolves carrier and airports by their "fs" codes against appResources. The airports must be
   * found before the times are read, because each time is parsed in its own airport's zone.
   */
  @SuppressWarnings("unchecked")
  public static FlightModel fromJson( final Map<String, Object> json, final Map<String, Object> appResources ) {
    if ( json == null )
      return null;

    final FlightModel flightModel = new FlightModel();

    final Number flightIdNum = JsonPathReader.getNumber( json, "flightId" );
    // flightId arrives as a number and is kept as its long decimal text, e.g. 987654.0 becomes
    // "987654"; it stays null when absent.
    flightModel.flightId = (flightIdNum != null)? Long.valueOf( flightIdNum.longValue() ).toString() : null;
    flightModel.flightNumber = JsonPathReader.getString( json, "flightNumber" );

    final String carrierCode = JsonPathReader.getString( json, "carrierFsCode" );
    // The first airline whose "fs" equals the carrier code wins; each entry is expected to carry
    // an "fs" value, because equals is called on it.
    for ( final Map<String, Object> a : JsonPathReader.getListOfMaps( appResources, "airlines" ) ) {
      if ( a.get("fs").equals( carrierCode ) ) {
        flightModel.airline = AirlineModel.fromJson( a );
        break;
      }
    }

    // With no match, an airline with empty codes is set, so getFlightCode and toCacheJson still
    // find an airline.
    if ( flightModel.airline == null ) {
      // fallback
      flightModel.airline = new AirlineModel();
      flightModel.airline.fsCode = "";
      flightModel.airline.iataCode = "";
      flightModel.airline.icaoCode = "";
    }

    final String depFsCode = JsonPathReader.getString( json, "departureAirportFsCode" );
    final String arrFsCode = JsonPathReader.getString( json, "arrivalAirportFsCode" );
    // Each entry is tested against the departure code first, so when both codes are equal only
    // departureAirport is set; a later match replaces an earlier one.
    for ( final Map<String, Object> a : JsonPathReader.getListOfMaps( appResources, "airports" ) ) {
      if ( a.get("fs").equals( depFsCode ) ) {
        flightModel.departureAirport = AirportModel.fromJson( a );
      } else if ( a.get("fs").equals( arrFsCode ) ) {
        flightModel.arrivalAirport = AirportModel.fromJson( a );
      }
    }

    final Map<String, Object> operTime = JsonPathReader.getMap( json, "operationalTimes" );
    // Both zones read from the airport models, so both airports must be resolved by now; they are
    // computed before the branch because both branches need them.
    final TimeZone departureTimeZone = flightModel.departureTimeZone();
    final TimeZone arrivalTimeZone = flightModel.arrivalTimeZone();
    // With operationalTimes, the scheduled, estimated and actual times come from their dateLocal
    // paths; without it, only the scheduled times are read from top-level departureTime and
    // arrivalTime.
    if ( operTime != null ) {
      flightModel.scheduledGateDeparture = JsonPathReader.getCalendar( operTime, "scheduledGateDeparture.dateLocal", departureTimeZone );
      flightModel.estimatedGateDeparture = JsonPathReader.getCalendar( operTime, "estimatedGateDeparture.dateLocal", departureTimeZone );
      flightModel.actualGateDeparture = JsonPathReader.getCalendar( operTime, "actualGateDeparture.dateLocal", departureTimeZone );
      final Number modelDepartureGateDelayNum = JsonPathReader.getNumber(operTime, "departureGateDelayMinutes");
      if (modelDepartureGateDelayNum != null)
        flightModel.departureGateDelayMinutes = modelDepartureGateDelayNum.intValue();

      flightModel.scheduledGateArrival = JsonPathReader.getCalendar( operTime, "scheduledGateArrival.dateLocal", arrivalTimeZone );
      flightModel.estimatedGateArrival = JsonPathReader.getCalendar( operTime, "estimatedGateArrival.dateLocal", arrivalTimeZone );
      flightModel.actualGateArrival = JsonPathReader.getCalendar( operTime, "actualGateArrival.dateLocal", arrivalTimeZone );
      final Number modelArrivalGateDelayNum = JsonPathReader.getNumber(operTime, "arrivalGateDelayMinutes");
      if (modelArrivalGateDelayNum != null)
        flightModel.arrivalGateDelayMinutes = modelArrivalGateDelayNum.intValue();
    } else {
      flightModel.scheduledGateDeparture = JsonPathReader.getCalendar( json, "departureTime", departureTimeZone );
      flightModel.scheduledGateArrival = JsonPathReader.getCalendar( json, "arrivalTime", arrivalTimeZone );
    }

    flightModel.status = Status.get( JsonPathReader.getString( json, "status" ) );

    // Terminals, gates and baggage come from the nested airportResources map when present, else
    // from the top-level json.
    final Map<String, Object> gates = JsonPathReader.getMap( json, "airportResources" );
    final Map<String, Object> effResources = GeneralUtil.firstNonNull( gates, json );
    flightModel.departureTerminal = JsonPathReader.getString( effResources, "departureTerminal" );
    flightModel.departureGate = JsonPathReader.getString( effResources, "departureGate" );

    flightModel.arrivalTerminal = JsonPathReader.getString( effResources, "arrivalTerminal" );
    flightModel.arrivalGate = JsonPathReader.getString( effResources, "arrivalGate" );

    flightModel.baggage = JsonPathReader.getString( effResources, "baggage" );

    return flightModel;

  }

  /**
   * Builds a new object on each call, so callers may change it freely; mergeFIDSJson uses it for
   * the Perth end of a route.
   */
  public static AirportModel getPerthAirport() {
    final AirportModel mAirport = new AirportModel();
    mAirport.fsCode = "PER";
    mAirport.iataCode = "PER";
    mAirport.icaoCode = "YPPH";
    mAirport.city = "Perth";
    mAirport.name = "Perth Airport";
    mAirport.cityCode = "PER";
    mAirport.countryName = "Australia";
    mAirport.timezoneName = "Australia/Perth";
    mAirport.regionName = "Oceania";
    // Offset in hours; departureTimeZone and arrivalTimeZone build their zones from it.
    mAirport.utcOffset = 8f;
    return mAirport;

  }

  /**
   * True for any date before now or within 24 hours after it, as judged by the CalendarUtil
   * helpers.
   */
  public static boolean isFlightStatusAvailableForDate( final int year, final int month, final int date ) {
    final Calendar now = CalendarUtil.now();
    final Calendar flDate = CalendarUtil.createDate( year, month, date );
    return CalendarUtil.isBefore( flDate, now ) || CalendarUtil.isWithinHoursAfter( flDate, now, 24 );
  }

  /**
   * Lays one FIDS record over a clone of firebaseFlightModel; the base model is only read. The
   * direction worked out below decides whether gate, times and terminal fill the departure side or
   * the arrival side.
   */
  public static FlightModel mergeFIDSJson( final FlightModel firebaseFlightModel, final Map<String, Object> fidsJson ) {
    if ( firebaseFlightModel == null )
      return null;

    final FlightModel flightModel;
    try {
      // If cloning throws, the merge gives null rather than a half-built model.
      flightModel = (FlightModel) firebaseFlightModel.clone();
    } catch ( CloneNotSupportedException e ) {
      return null;
    }

    // A null record returns the clone unchanged.
    if ( flightModel == null || fidsJson == null ) {
      return flightModel;
    }

    final String fidsFlightNumber = JsonPathReader.getString( fidsJson, "FlightNumber" );
    final String fidsAirlineCode = JsonPathReader.getString( fidsJson, "AirlineCode" );

    if ( fidsFlightNumber != null && fidsAirlineCode != null ) {
      // Removes the airline code from the FIDS number and trims, e.g. "ZZ 123" with code "ZZ"
      // becomes "123"; both fields must be present.
      flightModel.flightNumber = fidsFlightNumber.replace( fidsAirlineCode, "" ).trim();
    }

    // A new airline object keeps the clone from writing into the base's airline. The FIDS code
    // wins over the existing IATA code, while fs and ICAO codes come from the base; with no base
    // airline, only the FIDS code is set, and it may be null.
    final AirlineModel airlineModel = new AirlineModel();
    airlineModel.iataCode = fidsAirlineCode;
    final AirlineModel existingAirline = firebaseFlightModel.airline;
    if ( existingAirline != null ) {
      airlineModel.fsCode = existingAirline.fsCode;
      airlineModel.iataCode = GeneralUtil.firstNonNull( fidsAirlineCode, existingAirline.iataCode );
      airlineModel.icaoCode = firebaseFlightModel.airline.icaoCode;
    }

    final String fidsAirlineName = JsonPathReader.getString( fidsJson, "AirlineName" );

    if ( fidsAirlineName != null ) {
      airlineModel.name = GeneralUtil.toTitleCase( fidsAirlineName );
    }
    flightModel.airline = airlineModel;

    // "I" gives International, "D" Domestic, and any other value Unknown; a missing field keeps
    // the cloned nature.
    final String fidsFlightNature = JsonPathReader.getString( fidsJson, "DomInt" );

    if ( fidsFlightNature != null )
      flightModel.flightNature = fidsFlightNature.equals( "I" )? FlightNature.International
          : fidsFlightNature.equals( "D" )? FlightNature.Domestic : FlightNature.Unknown;

    final boolean isDeparture;
    final String fidsNature = JsonPathReader.getString( fidsJson, "Nature" );
    // A two-character Nature value whose second character is 'D' means departure, and any other
    // second character means arrival; otherwise the direction comes from whether the clone departs
    // Perth.
    if ( fidsNature != null && fidsNature.length() == 2 ) {
      isDeparture = fidsNature.charAt( 1 ) == 'D';
    } else {
      isDeparture = flightModel.isPerthDeparture();
    }

    // The route port is the non-Perth end. It is applied only when both code and name are present,
    // and then the Perth end is replaced by a fresh getPerthAirport().
    final AirportModel relatedAirportModel = new AirportModel();
    relatedAirportModel.iataCode = JsonPathReader.getString( fidsJson, "RoutePort" );
    relatedAirportModel.name = JsonPathReader.getString( fidsJson, "RoutePortName" );
    relatedAirportModel.cityCode = relatedAirportModel.iataCode;
    relatedAirportModel.city = relatedAirportModel.name;

    if ( relatedAirportModel.iataCode != null && relatedAirportModel.name != null ) {
      final AirportModel existingAirport;
      if ( isDeparture ) {
        existingAirport = firebaseFlightModel.arrivalAirport;
        flightModel.arrivalAirport = relatedAirportModel;
        flightModel.departureAirport = FlightModel.getPerthAirport();
      } else {
        existingAirport = firebaseFlightModel.departureAirport;
        flightModel.departureAirport = relatedAirportModel;
        flightModel.arrivalAirport = FlightModel.getPerthAirport();
      }
      // Only code and name are read from the record, so codes, country, location and zone data
      // come from the base model's airport on the same side.
      if ( existingAirport != null ) {
        relatedAirportModel.fsCode = existingAirport.fsCode;
        relatedAirportModel.icaoCode = existingAirport.icaoCode;
        relatedAirportModel.countryCode = existingAirport.countryCode;
        relatedAirportModel.countryName = existingAirport.countryName;
        relatedAirportModel.location = existingAirport.location;
        relatedAirportModel.regionName = existingAirport.regionName;
        relatedAirportModel.timezoneName = existingAirport.timezoneName;
        relatedAirportModel.utcOffset = existingAirport.utcOffset;
      }
    }

    // A missing gate leaves the cloned gate as it was.
    final String fidsGate = JsonPathReader.getString( fidsJson, "Gate" );
    if ( fidsGate != null ) {
      if ( isDeparture ) {
        flightModel.departureGate = fidsGate;
      } else {
        flightModel.arrivalGate = fidsGate;
      }
    }

    // FIDS times are parsed in CalendarUtil.getTimeZone(), not in the airport zones that fromJson
    // uses; each time only replaces the clone's value when present.
    Calendar fidsScheduledDateTime = JsonPathReader.getCalendar( fidsJson, "ScheduledDateTime", CalendarUtil.getTimeZone() );
    if ( fidsScheduledDateTime != null ) {
      if ( isDeparture ) {
        flightModel.scheduledGateDeparture = fidsScheduledDateTime;
      } else {
        flightModel.scheduledGateArrival = fidsScheduledDateTime;
      }
    }

    Calendar fidsEstimatedDateTime = JsonPathReader.getCalendar( fidsJson, "EstimatedDateTime", CalendarUtil.getTimeZone() );
    if ( fidsEstimatedDateTime != null ) {
      if ( isDeparture ) {
        flightModel.estimatedGateDeparture = fidsEstimatedDateTime;
      } else {
        flightModel.estimatedGateArrival = fidsEstimatedDateTime;
      }
    }

    Calendar fidsActualDateTime = JsonPathReader.getCalendar( fidsJson, "ActualDateTime", CalendarUtil.getTimeZone() );
    if ( fidsActualDateTime != null ) {
      if ( isDeparture ) {
        flightModel.actualGateDeparture = fidsActualDateTime;
      } else {
        flightModel.actualGateArrival = fidsActualDateTime;
      }
    }

    // should we override the firebase status data?
    // will prioritise fids information when flight has not yet left or is close to arrival
    final float flightProgress = flightModel.flightProgress();
    // Progress is computed after the merged times, so the FIDS times count. A departure takes the
    // FIDS status while progress is <= 0, which includes -1 for missing or equal times. An arrival
    // takes it above 0.75; e.g. take-off 10:00, landing 14:00 and now 13:30 gives 0.875.
    final boolean overrideStatus = flightModel.status == null || isDeparture && flightProgress <= 0
        || !isDeparture && flightProgress > 0.75;

    if ( overrideStatus ) {
      final String fidsStatus = JsonPathReader.getString( fidsJson, "Status" );
      if ( fidsStatus != null ) {
        flightModel.status = Status.get( fidsStatus );
      }
    }

    final String fidsTerminal = JsonPathReader.getString( fidsJson, "Terminal" );
    if ( fidsTerminal != null ) {

      // Every "T" is removed, so "T1" becomes "1"; perthTerminal and probableTerminal handle the
      // bare form.
      String terminal = fidsTerminal.replace( "T", "" ).trim();

      if ( isDeparture ) {
        flightModel.departureTerminal = terminal;
      } else {
        flightModel.arrivalTerminal = terminal;
      }
    }

    return flightModel;
  }

  /**
   * Copies each non-null FIDS field over a clone of the base; airline, airports, flight number,
   * baggage and delay minutes keep the base values. Both arguments must be non-null. The Calendar
   * references are assigned, so both models then share those objects.
   */
  public static FlightModel mergeFIDSModel( final FlightModel firebaseFlightModel, final FlightModel fidsFlightModel ) {
    final FlightModel flightModel;
    try {
      flightModel = (FlightModel) firebaseFlightModel.clone();
    } catch ( final CloneNotSupportedException e ) {
      return null;
    }

    if ( fidsFlightModel.scheduledGateDeparture != null )
      flightModel.scheduledGateDeparture = fidsFlightModel.scheduledGateDeparture;
    if ( fidsFlightModel.scheduledGateArrival != null )
      flightModel.scheduledGateArrival = fidsFlightModel.scheduledGateArrival;
    if ( fidsFlightModel.estimatedGateDeparture != null )
      flightModel.estimatedGateDeparture = fidsFlightModel.estimatedGateDeparture;
    if ( fidsFlightModel.estimatedGateArrival != null )
      flightModel.estimatedGateArrival = fidsFlightModel.estimatedGateArrival;
    if ( fidsFlightModel.actualGateDeparture != null )
      flightModel.actualGateDeparture = fidsFlightModel.actualGateDeparture;
    if ( fidsFlightModel.actualGateArrival != null )
      flightModel.actualGateArrival = fidsFlightModel.actualGateArrival;
    if ( fidsFlightModel.status != null )
      flightModel.status = fidsFlightModel.status;
    if ( fidsFlightModel.departureGate != null )
      flightModel.departureGate = fidsFlightModel.departureGate;
    if ( fidsFlightModel.arrivalGate != null )
      flightModel.arrivalGate = fidsFlightModel.arrivalGate;
    if ( fidsFlightModel.departureTerminal != null )
      flightModel.departureTerminal = fidsFlightModel.departureTerminal;
    if ( fidsFlightModel.arrivalTerminal != null )
      flightModel.arrivalTerminal = fidsFlightModel.arrivalTerminal;
    if ( fidsFlightModel.flightNature != null )
      flightModel.flightNature = fidsFlightModel.flightNature;

    return flightModel;
  }

  /**
   * Reverses FirebaseKey.toString; null or a string that does not match gives null, and "A" gives
   * an arrival key while "D" gives a departure key.
   */
  public static FirebaseKey parseFirebaseKey( final String firebaseKey ) {
    if ( firebaseKey == null )
      return null;

    final Matcher firebaseKeyMatcher = kFirebaseKeyPattern.matcher( firebaseKey );
    if ( !firebaseKeyMatcher.matches() )
      return null;

    return new FirebaseKey( firebaseKeyMatcher.group( 1 ), Integer.parseInt( firebaseKeyMatcher.group( 2 ) ), Integer.parseInt( firebaseKeyMatcher.group( 3 ) ),
        Integer.parseInt( firebaseKeyMatcher.group( 4 ) ), firebaseKeyMatcher.group( 5 ).equals( "A" ) );
  }

  public AirlineModel airline;

  public String flightId;

  public String flightNumber;

  public AirportModel departureAirport;

  /**
   * Gate departure times, null when unknown; mostCurrentDepartureTime takes actual, then
   * estimated, then scheduled.
   */
  public Calendar scheduledGateDeparture;

  public Calendar estimatedGateDeparture;

  public Calendar actualGateDeparture;

  /**
   * Only ever set from source data; delayMinutes works its delay out from the times and does not
   * read this.
   */
  public int departureGateDelayMinutes;

  public String departureTerminal;

  public String departureGate;

  public AirportModel arrivalAirport;

  /**
   * Gate arrival times, chosen by mostCurrentArrivalTime in the same order as the departure times.
   */
  public Calendar scheduledGateArrival;

  public Calendar estimatedGateArrival;

  public Calendar actualGateArrival;

  public int arrivalGateDelayMinutes;

  public String arrivalTerminal;

  public String arrivalGate;

  public String baggage;

  /**
   * Null when the source code is missing or not in Status's lookup.
   */
  public Status status;

  /**
   * Null unless a source set it; toCacheJson writes "Unknown" for null.
   */
  public FlightNature flightNature;

  /**
   * Needs a non-null arrivalAirport; the zone comes from its fixed UTC offset, not from its zone
   * name.
   */
  public TimeZone arrivalTimeZone() {
    return CalendarUtil.timeZoneFromOffset( arrivalAirport.utcOffset );
  }

  /**
   * Positive means late. The millisecond gap is cast to int and then divided by 60000, and the
   * division truncates toward zero. E.g. estimated 25 minutes after scheduled gives 1,500,000 /
   * 60000 = 25. The scheduled time on the chosen side must be set whenever any time is.
   */
  public int delayMinutes( final boolean arrival ) {
    int minutes = 0;
    if ( arrival ) {
      final Calendar mostCurrentTime = mostCurrentArrivalTime();

      if ( mostCurrentTime != null ) {
        minutes = ( int )( mostCurrentTime.getTimeInMillis() - scheduledGateArrival.getTimeInMillis() ) / 60000;
      }
    } else {
      final Calendar mostCurrentTime = mostCurrentDepartureTime();

      if ( mostCurrentTime != null ) {
        minutes = ( int )( mostCurrentTime.getTimeInMillis() - scheduledGateDeparture.getTimeInMillis() ) / 60000;
      }
    }
    return minutes;
  }

  public TimeZone departureTimeZone() {
    return CalendarUtil.timeZoneFromOffset( departureAirport.utcOffset );
  }

  /**
   * Uses the scheduled arrival when Perth is the arrival end, else the scheduled departure, so
   * that calendar must be set; Calendar's 0-based month is shifted to 1-based.
   */
  public FirebaseKey firebaseKey() {
    final boolean isArrival = isPerthArrival();
    final Calendar cal = isArrival? scheduledGateArrival : scheduledGateDeparture;
    final int date = cal.get( Calendar.DAY_OF_MONTH );
    final int month = cal.get( Calendar.MONTH ) + 1;
    final int year = cal.get( Calendar.YEAR );

    return new FirebaseKey( getFlightCode(), year, month, date, isArrival );
  }

  public String firebaseStringKey() {
    return firebaseKey().stringKey();
  }

  /**
   * Share of the time elapsed between the current departure and arrival times, with now clamped
   * into that span so the result stays in 0..1; -1 when either time is missing or both are equal.
   * E.g. 10:00 to 12:00 with now 11:30 gives 90/120 = 0.75.
   */
  public float flightProgress() {
    final Calendar takeoffCal = mostCurrentDepartureTime();
    final Calendar landingCal = mostCurrentArrivalTime();

    float progress = -1;

    if ( takeoffCal != null && landingCal != null ) {
      final long takeoff = takeoffCal.getTimeInMillis();
      final long landing = landingCal.getTimeInMillis();
      final long now = Calendar.getInstance().getTimeInMillis();

      if ( takeoff == landing ) {
        return -1;
      } else {
        long effNow = now;
        effNow = Math.min( landing, effNow );
        effNow = Math.max( takeoff, effNow );
        progress = ( float )( effNow - takeoff )/( float )( landing - takeoff );
      }
    }

    return progress;
  }

  /**
   * The argument picks the arrival side when true. delayMinutes may run twice; 11 gives Delayed,
   * -11 Early, and -10 to 10 OnTime.
   */
  public DelayStatus getDelayStatus( final boolean isPerthArrival ) {
    return delayMinutes( isPerthArrival ) > kDelayToleranceMinutes? DelayStatus.Delayed : delayMinutes( isPerthArrival ) < -kDelayToleranceMinutes? DelayStatus.Early
        : DelayStatus.OnTime;
  }

  /**
   * IATA code first, ICAO as fallback, and "" when there is no airline; code "ZZ" with number
   * "123" gives "ZZ123", the form terminalMap and FirebaseKey use.
   */
  public String getFlightCode() {
    return new StringBuilder().append( airline == null? "" : GeneralUtil.firstNonNull( airline.iataCode, airline.icaoCode ) ).append( flightNumber )
        .toString();
  }

  /**
   * Returns "" when status is null. Active arrivals and all Scheduled flights take their label
   * from the computed delay instead of the status code. Paired codes such as Landed and Landed2
   * render the same label, and statuses without a case, such as Unknown, give "Unknown".
   */
  public String getStatusString( final boolean isPerthArrival ) {
    String statusStr = "";

    final String DELAYED = "Delayed";
    final String EARLY = "Early";
    final String ONTIME = "On Time";

    if ( status == null ) {
      return statusStr;
    }

    final String delayStr;
    // Worked out before the switch even for statuses that don't use it, so delayMinutes runs on
    // every non-null status.
    final DelayStatus delayStatus = getDelayStatus( isPerthArrival );

    if ( delayStatus == DelayStatus.Delayed ) {
      delayStr = DELAYED;
    } else if ( delayStatus == DelayStatus.Early ) {
      delayStr = EARLY;
    } else {
      delayStr = ONTIME;
    }

    switch ( status ) {
      case CheckIn:
        statusStr = "Check In";
        break;
      case FirstCall:
        statusStr = "First Call";
        break;
      case FinalCall:
        statusStr = "Final Call";
        break;
      case Boarding:
        statusStr = "Boarding";
        break;
      case GoToGate:
        statusStr = "Go to Gate";
        break;
      case Diverted:
        statusStr = "Diverted";
        break;
      case Diverted2:
        statusStr = "Diverted";
        break;
      case Active:
        if ( isPerthArrival ) {
          statusStr = delayStr;
        } else {
          statusStr = "In Flight";
        }
        break;
      case Delayed:
        statusStr = DELAYED;
        break;
      case Landed:
        statusStr = "Landed";
        break;
      case Landed2:
        statusStr = "Landed";
        break;
      case Canceled:
        statusStr = "Cancelled";
        break;
      case Cancelled:
        statusStr = "Cancelled";
        break;
      case Departed:
        statusStr = "Departed";
        break;
      case IndefinitelyDelayed:
        statusStr = DELAYED + " *";
        break;
      case OnTime:
        statusStr = ONTIME;
        break;
      case Estimated:
        statusStr = "Estimated";
        break;
      case Closed:
        statusStr = "Closed";
        break;
      case Scheduled:
        statusStr = delayStr;
        break;
      case SeeAirline:
        statusStr = "See Airline";
        break;
      case NonOperational:
        statusStr = "Non Operational";
        break;
      case CheckInClosed:
        statusStr = "Check In Closed";
        break;
      case Early:
        statusStr = "Early";
        break;
      default:
        statusStr = "Unknown";
        break;
    }

    return statusStr;
  }

  /**
   * False when there is no Perth-side time, including flights that don't touch Perth; otherwise
   * uses the 2-hour and 24-hour windows of the CalendarUtil helpers around now.
   */
  public boolean isFIDSAvailable() {
    final Calendar flightTime = mostCurrentPerthTime();
    final Calendar now = CalendarUtil.now();

    if ( flightTime == null ) {
      return false;
    }

    return CalendarUtil.isWithinHoursBefore( flightTime, now, 2 ) || CalendarUtil.isWithinHoursAfter( flightTime, now, 24 );
  }

  /**
   * Reads only the direction suffix that FirebaseKey.toString writes; no field of the model is
   * used.
   */
  public boolean isFlightKeyPerthArrival( final String firebaseKey ) {
    return firebaseKey.endsWith( ":A" );
  }

  public boolean isFlightKeyPerthDeparture( final String firebaseKey ) {
    return firebaseKey.endsWith( ":D" );
  }

  public boolean isNegativeStatus() {
    return status != null && status.isNegativeStatus();
  }

  /**
   * The argument is ignored; the result equals isNegativeStatus().
   */
  public boolean isNegativeStatus( final boolean isPerthArrival ) {
    return isNegativeStatus();
  }

  public boolean isPerthAirportFlight() {
    return isPerthDeparture() || isPerthArrival();
  }

  public boolean isPerthArrival() {
    return arrivalAirport != null && arrivalAirport.isPerthAirport();
  }

  public boolean isPerthDeparture() {
    return departureAirport != null && departureAirport.isPerthAirport();
  }

  /**
   * True when the key's direction suffix agrees with which end of this flight is Perth.
   */
  public boolean matchesPerthFlightKey( final String firebaseKey ) {
    return ( isFlightKeyPerthArrival( firebaseKey ) && isPerthArrival() ) || ( isFlightKeyPerthDeparture( firebaseKey ) && isPerthDeparture() );
  }

  public Calendar mostCurrentArrivalTime() {
    // first available of actual, estimated and scheduled gate arrival
    return GeneralUtil.firstNonNull( actualGateArrival, estimatedGateArrival, scheduledGateArrival );
  }

  public Calendar mostCurrentDepartureTime() {
    // first available of actual, estimated and scheduled gate departure
    return GeneralUtil.firstNonNull( actualGateDeparture, estimatedGateDeparture, scheduledGateDeparture );
  }

  /**
   * Each Perth helper checks the arrival side first, so a flight that both leaves and lands at
   * Perth uses arrival values.
   */
  public Calendar mostCurrentPerthTime() {
    return GeneralUtil.firstNonNull( perthActualTime(), perthEstimatedTime(), perthScheduledTime() );
  }

  public Calendar perthActualTime() {
    if ( isPerthArrival() )
      return actualGateArrival;
    if ( isPerthDeparture() )
      return actualGateDeparture;
    return null;
  }

  public Calendar perthEstimatedTime() {
    if ( isPerthArrival() )
      return estimatedGateArrival;
    if ( isPerthDeparture() )
      return estimatedGateDeparture;
    return null;
  }

  /**
   * "" for a flight that doesn't touch Perth, but null for a Perth flight with no gate set.
   */
  public String perthGate() {
    if ( isPerthArrival() )
      return arrivalGate;
    if ( isPerthDeparture() )
      return departureGate;
    return "";
  }

  public Calendar perthScheduledTime() {
    if ( isPerthArrival() )
      return scheduledGateArrival;
    if ( isPerthDeparture() )
      return scheduledGateDeparture;
    return null;
  }

  /**
   * "" when there is no Perth terminal. Only "1" or "T1" gets the nature label appended: "1" with
   * International gives "1 International", while Unknown's empty label leaves "1". Other terminals
   * return unchanged.
   */
  public String perthTerminal() {
    final String terminalStr;
    if ( isPerthArrival() ) {
      terminalStr = arrivalTerminal;
    } else if ( isPerthDeparture() ) {
      terminalStr = departureTerminal;
    } else {
      terminalStr = null;
    }

    if ( terminalStr == null )
      return "";

    final boolean valIsMajorArrivalTerminal = terminalStr.equals( "1" ) || terminalStr.equals( "T1" );
    final String flightNature = !terminalStr.isEmpty() && this.flightNature != null && valIsMajorArrivalTerminal? this.flightNature.getLabel() : "";

    String resultString;
    if ( !flightNature.isEmpty() )
      resultString = String.format( "%s %s", terminalStr, flightNature );
    else
      resultString = terminalStr;
    return resultString;
  }

  public String probableTerminal() {

    String result = null;
    final String terminalRaw = perthTerminal();

    if ( !terminalRaw.isEmpty() ) {
      // Adds a leading "T" when absent, so "1 Domestic" becomes "T1 Domestic". An unknown
      // terminal (perthTerminal gives "") is looked up in terminalMap instead.
      result = terminalRaw.startsWith( "T" )? terminalRaw : "T" + terminalRaw;
    } else {
      // Null when terminalMap has no entry for this flight code.
      result = terminalMap.get( getFlightCode() );
    }

    return result;
  }

  /**
   * Times become epoch seconds by integer division, e.g. 1,234,567 ms is stored as 1234. airline
   * and both airports are dereferenced, so they must be set. Null optional fields are left out, so
   * fromCacheJson's containsKey checks leave them null.
   */
  public Map<String, Object> toCacheJson() {
    final Map<String, Object> json = new HashMap<String, Object>();

    json.put( "airline", airline.toMap() );
    json.put( "flightId", flightId );
    json.put( "flightNumber", flightNumber );
    json.put( "departureAirport", departureAirport.toMap() );
    json.put( "arrivalAirport", arrivalAirport.toMap() );
    // Writes the label, which fromCacheJson passes to valueOf; Unknown's "" label reads back as
    // Unknown through the empty-string fallback.
    json.put( "flightNature", flightNature == null? "Unknown" : flightNature.getLabel() );
    if ( scheduledGateDeparture != null )
      json.put( "scheduledGateDeparture", scheduledGateDeparture.getTimeInMillis() / 1000L );
    if ( estimatedGateDeparture != null )
      json.put( "estimatedGateDeparture", estimatedGateDeparture.getTimeInMillis() / 1000L );
    if ( actualGateDeparture != null )
      json.put( "actualGateDeparture", actualGateDeparture.getTimeInMillis() / 1000L );
    json.put( "departureGateDelayMinutes", departureGateDelayMinutes );
    if ( scheduledGateArrival != null )
      json.put( "scheduledGateArrival", scheduledGateArrival.getTimeInMillis() / 1000L );
    if ( estimatedGateArrival != null )
      json.put( "estimatedGateArrival", estimatedGateArrival.getTimeInMillis() / 1000L );
    if ( actualGateArrival != null )
      json.put( "actualGateArrival", actualGateArrival.getTimeInMillis() / 1000L );
    json.put( "arrivalGateDelayMinutes", arrivalGateDelayMinutes );
    // Stores the short code, which Status.get maps back when read.
    if ( status != null )
      json.put( "status", status.mStatus );
    if ( departureTerminal != null )
      json.put( "departureTerminal", departureTerminal );
    if ( departureGate != null )
      json.put( "departureGate", departureGate );
    if ( arrivalTerminal != null )
      json.put( "arrivalTerminal", arrivalTerminal );
    if ( arrivalGate != null )
      json.put( "arrivalGate", arrivalGate );
    if ( baggage != null )
      json.put( "baggage", baggage );

    return json;
  }

  /**
   * Outcome of comparing delayMinutes with kDelayToleranceMinutes.
   */
  enum DelayStatus {
    OnTime, Delayed, Early;
  }

  enum FlightNature {
    Unknown( "Unknown" ),
    Domestic( "Domestic" ),
    International( "International" );

    private String label;

    FlightNature( final String label ) {
      this.label = label;
    }

    /**
     * Unknown shows as "", so perthTerminal adds no suffix for it.
     */
    public String getLabel() {
      return label.equals( "Unknown" )? "" : label;
    }
  }

  /**
   * Holds two sets of codes, one to two letters and three to four letters; several constants come
   * in pairs, such as Landed and Landed2, which getStatusString renders alike.
   */
  public enum Status {
    Active( "A" ), Canceled( "C" ), Diverted( "D" ), DataSourceNeeded( "DN" ), Landed( "L" ), NotOperational( "NO" ), Redirected( "R" ), Scheduled( "S" ), Unknown(
        "U" ),
    OnTime( "ONT" ), Estimated( "EST" ), Delayed( "DEL" ), Boarding( "BOR" ), CheckIn( "CHK" ), FirstCall( "FIC" ), FinalCall( "FINC" ), Landed2( "LAN" ), Closed(
        "CLD" ), Departed( "DEP" ), IndefinitelyDelayed( "IDF" ), Cancelled( "CAN" ), Diverted2( "DIV" ), GoToGate( "GTL" ), SeeAirline( "COA" ), NonOperational(
            "NPR" ), CheckInClosed( "CHC" ), Early( "EAR" ), Unknown2( "UNK" );

    /**
     * Filled once in the static block from every constant's code; all codes are distinct, so no
     * entry replaces another.
     */
    private static final Map<String, Status> mLookup = new HashMap<String, Status>();

    static {
      for ( final Status s : Status.values() ) {
        mLookup.put( s.mStatus, s );
      }
    }

    /**
     * Exact, case-sensitive lookup; an unknown code or null gives null.
     */
    public static Status get( final String statusStr ) {
      return mLookup.get( statusStr );
    }

    public final String mStatus;

    Status( final String status ) {
      mStatus = status;
    }

    /**
     * True only for the two cancelled codes, the two diverted codes, Delayed and
     * IndefinitelyDelayed.
     */
    public boolean isNegativeStatus() {
      switch ( this ) {
        case Canceled:
        case Cancelled:
        case Diverted:
        case Diverted2:
        case Delayed:
        case IndefinitelyDelayed:
          return true;
        default:
          return false;
      }
    }
  }

  /**
   * Identifies a flight by code, Perth date and direction. equals and hashCode both go through
   * toString, so two keys are equal exactly when their formatted strings match.
   */
  public static class FirebaseKey implements Serializable {
    final public String flightCode;
    // should correspond to PER local date
    final public int year;
    final public int month;
    final public int date;
    final public boolean arrival;

    public FirebaseKey( final String flightCode, final int year, final int month, final int date, final boolean arrival ) {
      this.flightCode = flightCode;
      this.year = year;
      this.month = month;
      this.date = date;
      this.arrival = arrival;
    }

    @Override
    public boolean equals( final Object o ) {
      // Only an object of exactly this class can compare equal.
      if ( getClass().equals( o.getClass() ) ) {
        final FirebaseKey k = ( FirebaseKey )o;
        return toString().equals( k.toString() );
      }
      return false;
    }

    /**
     * Passes the fields as stored, with a 1-based month as firebaseKey() builds it.
     */
    public Calendar getPerthCalendar() {
      return CalendarUtil.createDate( year, month, date );
    }

    @Override
    public int hashCode() {
      return toString().hashCode();
    }

    /**
     * Expired only when the date is before now and not within one day before now, as judged by
     * CalendarUtil, so a date from the last day still counts as live.
     */
    public boolean isExpired() {
      final Calendar cal = getPerthCalendar();
      final Calendar now = CalendarUtil.now();
      return CalendarUtil.isBefore( cal, now ) && !CalendarUtil.isWithinDaysBefore( getPerthCalendar(), now, 1 );
    }

    public String stringKey() {
      return this.toString();
    }

    @Override
    public String toString() {
      // Gives code:YYYYMMDD:A or D, e.g. "ZZ123:YYYYMMDD:A" for an arrival; month and day are
      // zero-padded to two digits, which kFirebaseKeyPattern relies on when parsing.
      return String.format( CalendarUtil.getLocale(), "%s:%4d%02d%02d:%s", flightCode, year, month, date, arrival? "A" : "D" );
    }
  }

}

/*
 * Holds fixed coordinates for Perth Airport, its terminals, drop-off points and car park
 * entrances, plus a GeofencedArea for each named point except the drop-offs. The static
 * initialiser pairs each geofence with its Location, a name and a radius, then copies those values
 * into the geofence objects, so the geofences are filled in only once class initialisation
 * finishes. The lookup methods map terminal strings or car park codes to these shared Location
 * instances and return null for anything they do not recognise. getCarParkEntranceGeofences hands
 * out the car park geofences in a new list.
 */
package au.com.bravarel.perthairport.universal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import au.com.bravarel.helpers.universal.Location;

import app.util.CalendarUtil;

import java.util.ArrayList;
import java.util.List;

public final class LocationConstants
{
    // This is a class of constants so suppress the constructor
    private LocationConstants() {}

    /**
     * Perth Airport and its geofence form the widest area: the static block gives it radius 1000,
     * against 400 or less for every other entry.
     */
    public static final Location kPerthAirport = new Location(-31.940278, 115.966944);
    public static final Location kPerthCbd = new Location(-31.952222, 115.858889);
    /**
     * Created empty here and filled in place by the static block; final fixes only the reference,
     * so every caller that receives it shares the same object.
     */
    public static final GeofencedArea kPerthAirportGeofence = new GeofencedArea();

    /**
     * Terminal centres, returned by getTerminalLocation and used by the static block as the
     * centres of the terminal geofences.
     */
    public static final Location kT1 = new Location(-31.941402, 115.973483);
    public static final Location kT2 = new Location(-31.944944, 115.97152);
    public static final Location kT3 = new Location(-31.934574, 115.96028);
    public static final Location kT4 = new Location(-31.933315, 115.960842);
    public static final Location kGA = new Location(-31.9255038, 115.96263);

    /**
     * In the static block T1 and T2 get radius 400, while T3, T4 and GA get 250.
     */
    public static final GeofencedArea kT1Geofence = new GeofencedArea();
    public static final GeofencedArea kT2Geofence = new GeofencedArea();
    public static final GeofencedArea kT3Geofence = new GeofencedArea();
    public static final GeofencedArea kT4Geofence = new GeofencedArea();
    public static final GeofencedArea kGAGeofence = new GeofencedArea();

    /**
     * These drop-off points differ from the terminal centres above and are returned only by
     * getTerminalDropOffLocation; no geofence is built for them.
     */
    public static final Location kT1DropOff = new Location(-31.94216, 115.973647);
    public static final Location kT2DropOff = new Location(-31.944814, 115.972476);
    public static final Location kT3DropOff = new Location(-31.933856, 115.959879);
    public static final Location kT4DropOff = new Location(-31.932874, 115.960174);
    public static final Location kGADropOff = new Location(-31.925115, 115.962768);

    /**
     * Car park entrance points, each found by its lower-cased code in getCarParkEntranceLocation
     * and each given a radius 200 geofence in the static block.
     */
    public static final Location kFT3 = new Location(-31.9325, 115.960137);
    public static final Location kLTA = new Location(-31.931936, 115.952808);
    public static final Location kLTB = new Location(-31.930773, 115.954556);
    public static final Location kLTBU = new Location(-31.932333, 115.958727);
    public static final Location kLTC = new Location(-31.935496, 115.952936);
    public static final Location kLTD = new Location(-31.935742, 115.95225);
    public static final Location kLTE = new Location(-31.936047, 115.953124);
    public static final Location kLTG = new Location(-31.955969, 115.970305);
    public static final Location kLTH = new Location(-31.955575, 115.970347);
    public static final Location kLTJ = new Location(-31.953107, 115.973469);
    public static final Location kLTK = new Location(-31.956501, 115.973684);
    public static final Location kLTL = new Location(-31.956564, 115.975384);
    public static final Location kRGA = new Location(-31.924654, 115.961645);
    public static final Location kRGAU = new Location(-31.924917, 115.962674);
    public static final Location kST1 = new Location(-31.944939, 115.974893);
    public static final Location kST2 = new Location(-31.945691, 115.972565);
    public static final Location kST3 = new Location(-31.93365, 115.957281);
    public static final Location kSTV = new Location(-31.944057, 115.977074);
    public static final Location kSTS3 = new Location(-31.935175, 115.955716);
    public static final Location kVAL3 = new Location(-31.932421, 115.960421);

    /**
     * All twenty of these are also returned, in this same order, by getCarParkEntranceGeofences.
     */
    public static final GeofencedArea kFT3Geofence = new GeofencedArea();
    public static final GeofencedArea kLTAGeofence = new GeofencedArea();
    public static final GeofencedArea kLTBGeofence = new GeofencedArea();
    public static final GeofencedArea kLTBUGeofence = new GeofencedArea();
    public static final GeofencedArea kLTCGeofence = new GeofencedArea();
    public static final GeofencedArea kLTDGeofence = new GeofencedArea();
    public static final GeofencedArea kLTEGeofence = new GeofencedArea();
    public static final GeofencedArea kLTGGeofence = new GeofencedArea();
    public static final GeofencedArea kLTHGeofence = new GeofencedArea();
    public static final GeofencedArea kLTJGeofence = new GeofencedArea();
    public static final GeofencedArea kLTKGeofence = new GeofencedArea();
    public static final GeofencedArea kLTLGeofence = new GeofencedArea();
    public static final GeofencedArea kRGAGeofence = new GeofencedArea();
    public static final GeofencedArea kRGAUGeofence = new GeofencedArea();
    public static final GeofencedArea kST1Geofence = new GeofencedArea();
    public static final GeofencedArea kST2Geofence = new GeofencedArea();
    public static final GeofencedArea kST3Geofence = new GeofencedArea();
    public static final GeofencedArea kSTVGeofence = new GeofencedArea();
    public static final GeofencedArea kSTS3Geofence = new GeofencedArea();
    public static final GeofencedArea kVAL3Geofence = new GeofencedArea();

    /**
     * Pairing used only inside the static initialiser to say how each geofence is filled; the list
     * that holds these entries is local and is dropped after class loading.
     */
    static class GeofenceEntry
    {
        final String name;
        final Location location;
        final GeofencedArea geofence;
        final int radius;

        GeofenceEntry(String name, Location location, GeofencedArea geofence, int radius)
        {
            this.name = name;
            this.location = location;
            this.geofence = geofence;
            this.radius = radius;
        }
    }

    /**
     * Java runs static initialisers in textual order, so this block runs after every field above
     * and all the Location and GeofencedArea objects it reads already exist.
     */
    static
    {
        // A new geofence needs its field declarations and an entry here; a geofence with no entry
        // keeps whatever the GeofencedArea constructor leaves.
        final List<GeofenceEntry> entries = new ArrayList<>();
        entries.add(new GeofenceEntry("Perth Airport", kPerthAirport, kPerthAirportGeofence, 1000));
        entries.add(new GeofenceEntry("T1", kT1, kT1Geofence, 400));
        entries.add(new GeofenceEntry("T2", kT2, kT2Geofence, 400));
        entries.add(new GeofenceEntry("T3", kT3, kT3Geofence, 250));
        entries.add(new GeofenceEntry("T4", kT4, kT4Geofence, 250));
        entries.add(new GeofenceEntry("GA", kGA, kGAGeofence, 250));
        entries.add(new GeofenceEntry("FT3", kFT3, kFT3Geofence, 200));
        entries.add(new GeofenceEntry("LTA", kLTA, kLTAGeofence, 200));
        entries.add(new GeofenceEntry("LTB", kLTB, kLTBGeofence, 200));
        entries.add(new GeofenceEntry("LTBU", kLTBU, kLTBUGeofence, 200));
        entries.add(new GeofenceEntry("LTC", kLTC, kLTCGeofence, 200));
        entries.add(new GeofenceEntry("LTD", kLTD, kLTDGeofence, 200));
        entries.add(new GeofenceEntry("LTE", kLTE, kLTEGeofence, 200));
        entries.add(new GeofenceEntry("LTG", kLTG, kLTGGeofence, 200));
        entries.add(new GeofenceEntry("LTH", kLTH, kLTHGeofence, 200));
        entries.add(new GeofenceEntry("LTJ", kLTJ, kLTJGeofence, 200));
        entries.add(new GeofenceEntry("LTK", kLTK, kLTKGeofence, 200));
        entries.add(new GeofenceEntry("LTL", kLTL, kLTLGeofence, 200));
        entries.add(new GeofenceEntry("RGA", kRGA, kRGAGeofence, 200));
        entries.add(new GeofenceEntry("RGAU", kRGAU, kRGAUGeofence, 200));
        entries.add(new GeofenceEntry("ST1", kST1, kST1Geofence, 200));
        entries.add(new GeofenceEntry("ST2", kST2, kST2Geofence, 200));
        entries.add(new GeofenceEntry("ST3", kST3, kST3Geofence, 200));
        entries.add(new GeofenceEntry("STV", kSTV, kSTVGeofence, 200));
        entries.add(new GeofenceEntry("STS3", kSTS3, kSTS3Geofence, 200));
        entries.add(new GeofenceEntry("VAL3", kVAL3, kVAL3Geofence, 200));

        // Copies each entry onto its shared geofence object: for example the T3 entry sets
        // kT3Geofence.name to "T3", its centre to the latitude and longitude of kT3, and its
        // radius to 250.
        for(GeofenceEntry geofenceEntry : entries)
        {
            geofenceEntry.geofence.name = geofenceEntry.name;
            geofenceEntry.geofence.latitude = geofenceEntry.location.latitude;
            geofenceEntry.geofence.longitude = geofenceEntry.location.longitude;
            geofenceEntry.geofence.radius = geofenceEntry.radius;
        }
    }

    /**
     * Builds a fresh list on each call, so callers may add or remove items freely. The elements,
     * though, are the shared constant geofences, so changing a field on one changes it everywhere.
     * The airport and terminal geofences are left out.
     */
    public static @NonNull List<GeofencedArea> getCarParkEntranceGeofences()
    {
        final List<GeofencedArea> geofences = new ArrayList<>();

        geofences.add(kFT3Geofence);
        geofences.add(kLTAGeofence);
        geofences.add(kLTBGeofence);
        geofences.add(kLTBUGeofence);
        geofences.add(kLTCGeofence);
        geofences.add(kLTDGeofence);
        geofences.add(kLTEGeofence);
        geofences.add(kLTGGeofence);
        geofences.add(kLTHGeofence);
        geofences.add(kLTJGeofence);
        geofences.add(kLTKGeofence);
        geofences.add(kLTLGeofence);
        geofences.add(kRGAGeofence);
        geofences.add(kRGAUGeofence);
        geofences.add(kST1Geofence);
        geofences.add(kST2Geofence);
        geofences.add(kST3Geofence);
        geofences.add(kSTVGeofence);
        geofences.add(kSTS3Geofence);
        geofences.add(kVAL3Geofence);

        return geofences;
    }
    
    /**
     * Matching ignores case because the code is lower-cased with CalendarUtil.getLocale() first:
     * "LTBU" becomes "ltbu" and returns kLTBU. A null code, or any code outside the twenty known
     * ones, returns null.
     */
    public static @Nullable Location getCarParkEntranceLocation(@Nullable String carParkCode)
    {
        if(carParkCode == null)
            return null;

        String carParkCodeLower = carParkCode.toLowerCase(CalendarUtil.getLocale());
        switch (carParkCodeLower)
        {
            case "ft3":
                return kFT3;

            case "lta":
                return kLTA;

            case "ltb":
                return kLTB;

            case "ltc":
                return kLTC;

            case "ltd":
                return kLTD;

            case "lte":
                return kLTE;

            case "ltg":
                return kLTG;

            case "lth":
                return kLTH;

            case "ltj":
                return kLTJ;

            case "ltk":
                return kLTK;

            case "ltl":
                return kLTL;

            case "rga":
                return kRGA;

            case "st1":
                return kST1;

            case "st2":
                return kST2;

            case "st3":
                return kST3;

            case "stv":
                return kSTV;
            
            case "ltbu":
                return kLTBU;
            
            case "rgau":
                return kRGAU;
            
            case "sts3":
                return kSTS3;
            
            case "val3":
                return kVAL3;

            default:
                return null;
        }
    }

    /**
     * Unlike the car park lookup, this match is exact and case-sensitive. "1" and "T1" both give
     * kT1DropOff, but "t1" or " T1" return null, and GA is accepted only as "GA" with no numeric
     * form.
     */
    public static @Nullable Location getTerminalDropOffLocation(@Nullable String terminal)
    {
        if(terminal == null)
            return null;

        switch (terminal)
        {
            case "1":
            case "T1":
                return kT1DropOff;

            case "2":
            case "T2":
                return kT2DropOff;

            case "3":
            case "T3":
                return kT3DropOff;

            case "4":
            case "T4":
                return kT4DropOff;

            case "GA":
                return kGADropOff;

            default:
                return null;
        }
    }

    /**
     * Uses the same keys as getTerminalDropOffLocation but returns the terminal centre, the one
     * used for the terminal geofence, in place of the drop-off point.
     */
    public static @Nullable Location getTerminalLocation(@Nullable String terminal)
    {
        if(terminal == null)
            return null;

        switch (terminal)
        {
            case "1":
            case "T1":
                return kT1;

            case "2":
            case "T2":
                return kT2;

            case "3":
            case "T3":
                return kT3;

            case "4":
            case "T4":
                return kT4;

            case "GA":
                return kGA;

            default:
                return null;
        }
    }
}

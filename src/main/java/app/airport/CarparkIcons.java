/*
 * Maps car park and parking add-on codes to drawable resource ids, for list icons and for map
 * markers. Each method lowercases its argument and switches on the result, so matching ignores
 * case. The list and map lookups accept the same twenty car park codes. The list and add-on
 * lookups fall back to a generic unknown icon, while the map lookup returns 0 for a code it does
 * not know.
 */
package app.airport;

import au.com.perthairport.perthairport.R;

import app.util.CalendarUtil;

public class CarparkIcons {

    /**
     * Returns the list icon for a car park code; for example "LTB" lowercases to "ltb" and gives
     * ic_carpark_ltb. A null name throws NullPointerException before any case is tested.
     */
    public static int getCarparkIcon(String name) {
        // Lowercasing uses the locale that CalendarUtil supplies, so codes such as "ST1" and "st1"
        // land on the same case.
        switch (name.toLowerCase(CalendarUtil.getLocale())) {
            case "ft3":
                return R.drawable.ic_carpark_ft3;
            case "lta":
                return R.drawable.ic_carpark_lta;
            case "ltb":
                return R.drawable.ic_carpark_ltb;
            case "ltc":
                return R.drawable.ic_carpark_ltc;
            case "ltd":
                return R.drawable.ic_carpark_ltd;
            case "lte":
                return R.drawable.ic_carpark_lte;
            case "ltg":
                return R.drawable.ic_carpark_ltg;
            case "lth":
                return R.drawable.ic_carpark_lth;
            case "ltj":
                return R.drawable.ic_carpark_ltj;
            case "ltk":
                return R.drawable.ic_carpark_ltk;
            case "ltl":
                return R.drawable.ic_carpark_ltl;
            case "rga":
                return R.drawable.ic_carpark_rga;
            case "st1":
                return R.drawable.ic_carpark_st1;
            case "st2":
                return R.drawable.ic_carpark_st2;
            case "st3":
                return R.drawable.ic_carpark_st3;
            case "stv":
                return R.drawable.ic_carpark_stv;
            case "ltbu":
                return R.drawable.ic_carpark_ltbu;
            case "rgau":
                return R.drawable.ic_carpark_rgau;
            case "sts3":
                return R.drawable.ic_carpark_sts3;
            case "val3":
                return R.drawable.ic_carpark_val3;
            // Any code not listed gets the generic unknown car park icon, so this method never
            // returns 0.
            default:
                return R.drawable.ic_carpark_unknown;
        }
    }

    /**
     * Returns the map marker drawable for a car park code, using the same case-insensitive codes
     * as getCarparkIcon; for example "val3" gives map_carpark_val3.
     */
    public static int getCarparkMapIcon(String name) {
        switch (name.toLowerCase(CalendarUtil.getLocale())) {
            case "ft3":
                return R.drawable.map_carpark_ft3;
            case "lta":
                return R.drawable.map_carpark_lta;
            case "ltb":
                return R.drawable.map_carpark_ltb;
            case "ltc":
                return R.drawable.map_carpark_ltc;
            case "ltd":
                return R.drawable.map_carpark_ltd;
            case "lte":
                return R.drawable.map_carpark_lte;
            case "ltg":
                return R.drawable.map_carpark_ltg;
            case "lth":
                return R.drawable.map_carpark_lth;
            case "ltj":
                return R.drawable.map_carpark_ltj;
            case "ltk":
                return R.drawable.map_carpark_ltk;
            case "ltl":
                return R.drawable.map_carpark_ltl;
            case "rga":
                return R.drawable.map_carpark_rga;
            case "st1":
                return R.drawable.map_carpark_st1;
            case "st2":
                return R.drawable.map_carpark_st2;
            case "st3":
                return R.drawable.map_carpark_st3;
            case "stv":
                return R.drawable.map_carpark_stv;
            case "ltbu":
                return R.drawable.map_carpark_ltbu;
            case "rgau":
                return R.drawable.map_carpark_rgau;
            case "sts3":
                return R.drawable.map_carpark_sts3;
            case "val3":
                return R.drawable.map_carpark_val3;
        }

        // Reached only when no case matched. 0 is not a valid resource id, so callers must treat
        // it as "no marker" rather than pass it on as a drawable.
        return 0;
    }

    /**
     * Returns the icon for a parking add-on code; for example "CAR2" lowercases to "car2" and
     * gives the car wash and clean icon. A null name throws NullPointerException.
     */
    public static int getAddonIcon(String name) {
        switch (name.toLowerCase(CalendarUtil.getLocale())) {
            case "cbo":
                return R.drawable.ic_addon_carbon_offset;
            case "4wd1":
                return R.drawable.ic_addon_4wd_wash;
            case "4wd2":
                return R.drawable.ic_addon_4wd_wash_clean;
            case "4wd3":
                return R.drawable.ic_addon_full_detail;
            case "car1":
                return R.drawable.ic_addon_car_wash;
            case "car2":
                return R.drawable.ic_addon_car_wash_clean;
            case "car3":
                return R.drawable.ic_addon_mini_detail;
            // Codes outside the seven listed get the generic add-on icon.
            default:
                return R.drawable.ic_addon_unknown;
        }
    }
}

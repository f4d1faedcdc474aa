/*
 * Maps a flight's status to colors. A negative status gets the delayed background with white text,
 * and any other status gets the on-time background with primary-color text. The model overloads
 * ask FlightModel.isNegativeStatus for the arrival or departure case and pass the result to the
 * boolean overloads.
 */
package app.airport;

import android.content.res.Resources;

import au.com.bravarel.perthairport.universal.FlightModel;
import au.com.perthairport.perthairport.R;

public final class FlightStatusColors {
    public static int getStatusBackgroundColor(Resources resources, FlightModel model, boolean isArrival) {
        return getStatusColor(resources, model.isNegativeStatus(isArrival));
    }

    public static int getStatusColor(Resources resources, boolean negative) {
        return resources.getColor(negative ? R.color.delayed : R.color.onTime);
    }

    public static int getStatusTextColor(Resources resources, FlightModel model, boolean isArrival) {
        return getStatusTextColor(resources, model.isNegativeStatus(isArrival));
    }

    public static int getStatusTextColor(Resources resources, boolean negative) {
        return resources.getColor(negative ? R.color.white : R.color.appPrimaryColor);
    }
}

package au.com.bravarel.perthairport.universal.cards;

import java.util.Calendar;

/**
 * Countdown to zeroHour, split into hours and minutes.
 */
public class TimeToGoCardInfo extends CardInfoBase {
    public int hoursToGo;
    public int minutesToGo;
    public Calendar zeroHour;
    public boolean arrival;

    @Override
    public int getType() {
        return Cards.kTimeToGo;
    }

    public void updateTimeToGo() {
        Calendar now = Calendar.getInstance( zeroHour.getTimeZone() );
        // The division applies before the cast, so gaps of weeks fit, and rounds up by one minute,
        // e.g. 90 minutes 30 seconds away gives 91 → 1h 31m.
        int totalMinutes = (int) ( ( zeroHour.getTimeInMillis() - now.getTimeInMillis() ) / ( 1000 * 60 ) ) + 1;
        hoursToGo = totalMinutes / 60;
        minutesToGo = totalMinutes % 60;
    }
}

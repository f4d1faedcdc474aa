/*
 * Data for the traffic card, reporting kTraffic. It holds two incident lists alongside a
 * Directions value.
 */
package au.com.bravarel.perthairport.universal.cards;

import au.com.bravarel.perthairport.universal.Directions;
import au.com.bravarel.perthairport.universal.Incident;

import java.util.List;

public class TrafficCardInfo extends CardInfoBase {

    public List<Incident> routeIncidents;
    public List<Incident> allIncidents;
    public Directions directions;

    @Override
    public int getType() {
        return Cards.kTraffic;
    }
}

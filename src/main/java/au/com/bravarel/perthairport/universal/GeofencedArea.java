package au.com.bravarel.perthairport.universal;

/**
 * Mutable holder for a named circle: centre coordinates and an integer radius.
 */
public class GeofencedArea {
	public double latitude;
	public double longitude;
	public String name;
	public int radius;
}

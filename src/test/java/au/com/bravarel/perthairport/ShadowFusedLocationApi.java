package au.com.bravarel.perthairport;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The device's last known location as Play services' fused location provider gives it
 * (LocationServices.FusedLocationApi, whose implementation in play-services-location 21.0.1 is
 * internal.location.zzau): none, unless a test sets one. Applied to every test through
 * robolectric.properties.
 */
@Implements(className = "com.google.android.gms.internal.location.zzau", isInAndroidSdk = false)
public class ShadowFusedLocationApi {

	/**
	 * Static so a test can set it before MainActivity is built; null answers as a device that has
	 * no fix yet.
	 */
	public static Location lastLocation;

	@Implementation
	protected Location getLastLocation(GoogleApiClient client) {
		return lastLocation;
	}

	/**
	 * Robolectric runs this between tests, so a fix one test sets never reaches the next.
	 */
	@Resetter
	public static void reset() {
		lastLocation = null;
	}
}

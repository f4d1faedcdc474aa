package au.com.bravarel.perthairport;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;
import android.widget.TabHost;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The device's location service for the tests that need one (@Config(shadows = ...)): Play
 * services' location API connects and reports the fix set in ShadowFusedLocationApi.lastLocation, as a device
 * with Play services and a location fix does. The client classes named by string are those of
 * the served play-services-base 18.1.0 and play-services-location 21.0.1.
 * Robolectric's own TabHost shadow keeps tabs in a list and never adds their indicator views;
 * RealTabHost and RealTabSpec let the framework's TabHost run as on a device.
 */
public final class DeviceLocation {

	/**
	 * Weak keys let a client the app no longer holds drop out with its callbacks. The map is
	 * shared, so a callback added on the builder still reaches the shadow of the client built from
	 * it.
	 */
	private static final Map<GoogleApiClient, List<GoogleApiClient.ConnectionCallbacks>> CALLBACKS = new WeakHashMap<>();

	/**
	 * Only latitude and longitude are set; accuracy, time and the rest keep Location's defaults.
	 */
	public static android.location.Location at(double latitude, double longitude) {
		android.location.Location location = new android.location.Location("fused");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/** Keeps each built client's connection callbacks. */
	@Implements(value = GoogleApiClient.Builder.class, isInAndroidSdk = false)
	public static class ShadowBuilder {
		@RealObject GoogleApiClient.Builder real;
		private final List<GoogleApiClient.ConnectionCallbacks> callbacks = new ArrayList<>();

		@Implementation
		protected GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback) {
			callbacks.add(callback);
			// The callback also goes to the real builder, so the built client holds it as it would
			// on a device.
			return reflector(BuilderReflector.class, real).addConnectionCallbacks(callback);
		}

		@Implementation
		protected GoogleApiClient build() {
			GoogleApiClient client = reflector(BuilderReflector.class, real).build();
			// Keyed by the object the real build() returned, which is the @RealObject that
			// connect() looks up.
			CALLBACKS.put(client, callbacks);
			return client;
		}
	}

	@ForType(GoogleApiClient.Builder.class)
	interface BuilderReflector {
		@Direct
		GoogleApiClient.Builder addConnectionCallbacks(GoogleApiClient.ConnectionCallbacks callback);

		@Direct
		GoogleApiClient build();
	}

	/** The client GoogleApiClient.Builder.build() makes: connecting reports onConnected on the main looper. */
	@Implements(className = "com.google.android.gms.common.api.internal.zabe", isInAndroidSdk = false)
	public static class ShadowClient {
		@RealObject GoogleApiClient real;

		@Implementation
		protected void connect() {
			// A client not built through a shadowed builder has no entry, and connecting it
			// reports nothing.
			List<GoogleApiClient.ConnectionCallbacks> callbacks = CALLBACKS.get(real);
			if (callbacks != null) {
				for (GoogleApiClient.ConnectionCallbacks callback : callbacks) {
					// Posted rather than called, so onConnected runs after connect() returns.
					// There is one post per callback, in the order they were added, each with a
					// null Bundle.
					new Handler(Looper.getMainLooper()).post(() -> callback.onConnected(null));
				}
			}
		}

		/**
		 * connect() kept no state, so there is nothing to undo.
		 */
		@Implementation
		protected void disconnect() {
		}
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}

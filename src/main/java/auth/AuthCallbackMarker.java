package auth;

/**
 * Marker type with no members of its own; everything comes from the extended interface.
 */
public interface AuthCallbackMarker extends b5.d_2 {
}

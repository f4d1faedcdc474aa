package auth.internal;

/**
 * Shared across all loads and not synchronized; concurrent first loads may both compute the
 * values.
 */
public final class DynamiteVersionCache {
	// -1 until ClientLoadCallable has computed them.
	static int moduleVersion = -1;
	static int loaderVersion = -1;
}

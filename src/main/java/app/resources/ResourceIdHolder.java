/*
 * Holds one integer resource identifier as a public compile-time constant.
 */
package app.resources;

public final class ResourceIdHolder {

	public static final int resourceId = 0x7f040300;
	
}

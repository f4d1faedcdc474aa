/*
 * Holds three integer resource identifiers as public compile-time constants.
 */
package app.resources;

public final class ResourceIdTriple {

	public static final int firstResourceId  = 0x7f0700ca;
	public static final int secondResourceId = 0x7f0700cb;
	public static final int thirdResourceId  = 0x7f0700cc;
	
}

/*
 * Holds one integer resource id as a compile-time constant, inlined into classes that use it.
 */
package app.resources2;

public abstract class ResourceIds {

	// resource ids
    public static final int resourceId = 2131689501;

}

/*
 * Holds a single fixed integer resource identifier for use elsewhere.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int resourceId = 2131230812;
}

package app.savedstate;

/**
 * Resource ids used by this package.
 */
public abstract class ResourceIds {
    /** Id of the view tag that holds the {@link RestartableOwner}. */
    public static final int viewTagKey = 2131296604;
}

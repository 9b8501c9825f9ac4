package app.savedstate;

import androidx.savedstate.R;

/**
 * Resource ids used by this package.
 */
public abstract class ResourceIds {
    /** Id of the view tag that holds the {@link RestartableOwner}. */
    public static final int viewTagKey = R.id.view_tree_saved_state_registry_owner;
}

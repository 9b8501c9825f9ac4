/*
 * A SavedStateRegistryOwner that exposes its registry; the restarter and the view-tag setter take
 * it as their owner.
 */
package app.savedstate;

import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

public interface RestartableOwner extends SavedStateRegistryOwner {
    SavedStateRegistry getSavedStateRegistry();
}

package app.savedstate;

import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

/**
 * An owner whose lifecycle drives SavedStateRestarter and which exposes the registry it uses.
 */
public interface RestartableOwner extends LifecycleOwner {
    SavedStateRegistry getSavedStateRegistry();
}

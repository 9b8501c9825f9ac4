/*
 * Creates a SavedStateRegistry for one owner and takes it through attach, restore and save. Build
 * it with create, then call registerRecreator or performRestore while the owner's lifecycle is
 * still INITIALIZED. performRestore attaches on first use, so calling it alone is enough. Later,
 * saveState writes the registry's contents into the outgoing Bundle.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.Intrinsics;

/**
 * Gives a RestartableOwner a SavedStateRegistry and wires it to the owner's lifecycle; attached
 * records that the wiring has been done.
 */
public final class SavedStateRestarter {
    private final RestartableOwner owner;
    private final SavedStateRegistry savedStateRegistry = new SavedStateRegistry();
    private boolean attached;

    @NonNull
    public static final Factory factory = new Factory();

    public static final class Factory {
        @NonNull
        public SavedStateRestarter create(@NonNull RestartableOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateRestarter(owner);
        }

        private Factory() {
        }
    }

    private SavedStateRestarter(RestartableOwner owner) {
        this.owner = owner;
    }

    @NonNull
    public SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistry;
    }

    public void registerRecreator() {
        Lifecycle lifecycle = owner.getLifecycle();
        // Any state other than INITIALIZED throws, so this must run before the owner's lifecycle
        // moves on.
        if (!(lifecycle.getCurrentState() == Lifecycle.State.INITIALIZED)) {
            throw new IllegalStateException("Restarter must be created only during owner's " +
                    "initialization stage");
        }
        lifecycle.addObserver(new Recreator(owner));

        savedStateRegistry.performAttach$savedstate_release(lifecycle);

        // This is set last, so a throw above leaves it false and the next performRestore tries to
        // attach again.
        attached = true;
    }

    public void performRestore(@Nullable Bundle savedState) {
        if (!attached) {
            registerRecreator();
        }

        Lifecycle lifecycle = owner.getLifecycle();
        // CREATED still passes, but STARTED or RESUMED throws, so the restore must come before the
        // owner starts.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("performRestore cannot be called when owner is "
                    + lifecycle.getCurrentState().toString());
        }

        savedStateRegistry.performRestore$savedstate_release(savedState);
    }

    public static SavedStateRestarter create(@NonNull RestartableOwner owner) {
        return SavedStateRestarter.factory.create(owner);
    }

    public void saveState(@NonNull Bundle outBundle) {
        // A null bundle is rejected with an exception before anything is written.
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        savedStateRegistry.performSave(outBundle);
    }
}

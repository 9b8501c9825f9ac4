/*
 * Exercises SavedStateRestarter through a test owner that pairs a LifecycleRegistry with a
 * restarter made from itself and exposes the restarter's registry. One test saves state from a
 * resumed owner and restores it into a fresh one; there the provider's bundle comes back and a
 * class queued with runOnNextRecreation runs once. Another test checks when restoring and
 * attaching are refused. The last checks that ViewTreeOwnerSetter makes the owner the one androidx
 * finds on a view.
 */
package app.savedstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.View;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;
import androidx.savedstate.ViewTreeSavedStateRegistryOwner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SavedStateRestarterTest {

    static class Owner implements RestartableOwner {
        final LifecycleRegistry lifecycle = new LifecycleRegistry(this);
        /**
         * Field initializers run in order, so lifecycle is already set when create receives this.
         */
        final SavedStateRestarter restarter = SavedStateRestarter.create(this);

        @Override public Lifecycle getLifecycle() { return lifecycle; }
        @Override public SavedStateRegistry getSavedStateRegistry() { return restarter.getSavedStateRegistry(); }
    }

    /**
     * Static because the registry builds its own Recreated instance from the class, so the test
     * has no object to ask.
     */
    static int recreated;

    public static class Recreated implements SavedStateRegistry.AutoRecreated {
        @Override public void onRecreated(SavedStateRegistryOwner owner) { recreated++; }
    }

    @Test
    public void savedStateComesBackInTheNextOwnerAndRecreatesMarkedClasses() {
        Owner first = new Owner();
        first.restarter.performRestore(null);
        first.lifecycle.setCurrentState(Lifecycle.State.RESUMED);
        Bundle value = new Bundle();
        value.putString("v", "hello");
        first.getSavedStateRegistry().registerSavedStateProvider("k", () -> value);
        first.getSavedStateRegistry().runOnNextRecreation(Recreated.class);
        Bundle out = new Bundle();
        // The saved bundle holds the provider's value under k and the queued Recreated class.
        first.restarter.saveState(out);

        recreated = 0;
        Owner second = new Owner();
        second.restarter.performRestore(out);
        // The restore happens before the owner reaches CREATED, and that move is what runs
        // Recreated, so the counter reads 1 afterwards.
        second.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertEquals(1, recreated);
        assertEquals("hello", second.getSavedStateRegistry().consumeRestoredStateForKey("k").getString("v"));
    }

    @Test
    public void restoreAttachesFirstAndIsRefusedOnceStarted() {
        Owner owner = new Owner();
        owner.restarter.performRestore(null);
        assertTrue(owner.getSavedStateRegistry().isRestored());
        // already attached: a second attach is refused by the registry
        assertThrows(IllegalStateException.class, owner.restarter::registerRecreator);

        Owner started = new Owner();
        started.restarter.performRestore(null);
        started.lifecycle.setCurrentState(Lifecycle.State.STARTED);
        // Once the owner is STARTED a restore is refused, and the message names performRestore.
        assertTrue(assertThrows(IllegalStateException.class, () -> started.restarter.performRestore(null))
                .getMessage().startsWith("performRestore cannot be called"));
        // past INITIALIZED the wiring itself is refused
        Owner late = new Owner();
        late.lifecycle.setCurrentState(Lifecycle.State.CREATED);
        assertThrows(IllegalStateException.class, late.restarter::registerRecreator);
    }

    @Test
    public void viewTreeOwnerIsTheOneAndroidxFinds() {
        View view = new View(RuntimeEnvironment.getApplication());
        Owner owner = new Owner();
        ViewTreeOwnerSetter.setViewTreeOwner(view, owner);
        // androidx's own lookup returns the very owner that was set.
        assertSame(owner, ViewTreeSavedStateRegistryOwner.get(view));
    }
}

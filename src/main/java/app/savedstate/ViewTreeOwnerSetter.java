/*
 * Stores a RestartableOwner as a view tag under ResourceIds.viewTagKey, after rejecting a null
 * view, so code that reads that tag finds the owner.
 */
package app.savedstate;

import android.view.View;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.Intrinsics;

public abstract class ViewTreeOwnerSetter {

    public static final void setViewTreeOwner(@NonNull View view, @NonNull RestartableOwner owner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(ResourceIds.viewTagKey, owner);
    }

}

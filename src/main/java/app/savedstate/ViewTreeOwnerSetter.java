package app.savedstate;

import android.view.View;

import androidx.annotation.NonNull;

import a5.g_2;

public abstract class ViewTreeOwnerSetter {

    /**
     * Stores the owner as a tag under ResourceIds.viewTagKey, replacing any owner set earlier on
     * this view.
     */
    public static final void setViewTreeOwner(@NonNull View $this$setViewTreeOwner, @NonNull RestartableOwner owner) {
        g_2.e($this$setViewTreeOwner, "<this>");
        $this$setViewTreeOwner.setTag(ResourceIds.viewTagKey, owner);
    }

}

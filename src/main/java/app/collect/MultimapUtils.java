package app.collect;

import com.google.common.collect.Multimap;

abstract class MultimapUtils {

    /**
     * Two multimaps are equal when their asMap() views are equal.
     */
    static boolean equalsImpl(Multimap multimap, Object object) {
        // The identity check comes first, so a multimap equals itself without comparing asMap
        // views.
        if (object == multimap) {
            return true;
        }
        if (object instanceof Multimap) {
            return multimap.asMap().equals(((Multimap) object).asMap());
        }
        return false;
    }
}

/*
 * Derives value lookup, hashing and text form of a multimap from its asMap view of keys to value
 * collections; equality is handed to MultimapUtils.
 */
package app.collect;

import java.util.Collection;
import java.util.Map;

import com.google.common.collect.Multimap;

abstract class AbstractMultimap implements Multimap {
    @Override
    public abstract Map asMap();

    AbstractMultimap() {
    }

    public boolean containsValue(Object value) {
        // Linear scan over every key's collection; an empty map gives false.
        for (Collection vs : (Collection<Collection>) asMap().values()) {
            if (vs.contains(value)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object object) {
        return MultimapUtils.equalsImpl(this, object);
    }

    @Override
    public int hashCode() {
        return asMap().hashCode();
    }

    @Override
    public String toString() {
        return asMap().toString();
    }
}

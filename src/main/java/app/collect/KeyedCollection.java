/*
 * Declares a collection that also exposes a set of keys.
 */
package app.collect;

import java.util.Collection;
import java.util.Set;

public interface KeyedCollection extends Collection {
    Set keySet();
}

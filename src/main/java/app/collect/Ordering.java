/*
 * Base comparator type whose factories reuse an existing Ordering, wrap a plain Comparator or
 * return the natural singleton, and whose onResultOf and onKeys compose derived orderings.
 */
package app.collect;

import java.util.Comparator;

import com.google.common.base.Function;

public abstract class Ordering implements Comparator {

    public static Ordering from(Comparator comparator) {
        // An Ordering is returned as is, so no extra wrapper layer is added.
        return comparator instanceof Ordering ? (Ordering) comparator : new ComparatorOrdering(comparator);
    }

    public static Ordering natural() {
        return NaturalOrdering.INSTANCE;
    }

    protected Ordering() {
    }

    @Override
    public abstract int compare(Object left, Object right);

    public ImmutableList sortedCopy(Iterable iterable) {
        return ImmutableList.sortedCopyOf(this, iterable);
    }

    Ordering onKeys() {
        return onResultOf(Maps.keyFunction());
    }

    public Ordering onResultOf(Function function) {
        return new ByFunctionOrdering(function, this);
    }
}

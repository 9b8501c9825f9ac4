package app.collect;

import java.io.Serializable;
import java.util.Comparator;

import com.google.common.base.Preconditions;

/**
 * An Ordering that hands each comparison to the wrapped comparator.
 */
final class ComparatorOrdering extends Ordering implements Serializable {
    final Comparator comparator;

    ComparatorOrdering(Comparator comparator) {
        // A null comparator fails here, when the ordering is built, and not on the first
        // comparison.
        this.comparator = Preconditions.checkNotNull(comparator);
    }

    @Override
    public int compare(Object left, Object right) {
        return comparator.compare(left, right);
    }
}

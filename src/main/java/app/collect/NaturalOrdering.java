/*
 * Singleton ordering that compares elements by their own compareTo and rejects null on either
 * side.
 */
package app.collect;

import java.io.Serializable;

import com.google.common.base.Preconditions;

final class NaturalOrdering extends Ordering implements Serializable {
    static final NaturalOrdering INSTANCE = new NaturalOrdering();

    private NaturalOrdering() {
    }

    @Override
    public int compare(Object left, Object right) {
        // Both arguments are cast to Comparable, so non-comparable elements throw
        // ClassCastException.
        return compareNatural((Comparable) left, (Comparable) right);
    }

    public int compareNatural(Comparable left, Comparable right) {
        Preconditions.checkNotNull(left);
        Preconditions.checkNotNull(right);
        return left.compareTo(right);
    }

    @Override
    public String toString() {
        // Prints the factory call that returns this singleton.
        return "Ordering.natural()";
    }
}

/*
 * Base for the read-only lists of this package. sortedCopyOf copies any Iterable into an
 * ArrayList, sorts the resulting array with the comparator and wraps it in a RegularImmutableList,
 * using the shared EMPTY instance when there are no elements.
 */
package app.collect;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.RandomAccess;

/**
 * Read-only list; add, set and remove throw UnsupportedOperationException.
 */
public abstract class ImmutableList extends AbstractList implements RandomAccess {

    ImmutableList() {
    }

    /**
     * Sorted copy of the elements; a null element throws NullPointerException.
     */
    static ImmutableList sortedCopyOf(Comparator comparator, Iterable elements) {
        ArrayList list = new ArrayList();
        for (Object element : elements) {
            if (element == null) {
                // The index is the number of elements accepted so far, so a null third element
                // reports index 2.
                throw new NullPointerException("at index " + list.size());
            }
            list.add(element);
        }
        Object[] array = list.toArray();
        Arrays.sort(array, comparator);
        return array.length == 0 ? RegularImmutableList.EMPTY : new RegularImmutableList(array, array.length);
    }

    abstract boolean isPartialView();

    abstract int copyInto(Object[] dst, int dstOff);

    abstract Object[] internalArray();

    abstract int internalLength();

    abstract int internalOffset();
}

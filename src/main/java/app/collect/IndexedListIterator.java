/*
 * Read-only list iterator over positions 0 to size-1 that keeps only a cursor between elements and
 * asks the subclass's get(int) for each element.
 */
package app.collect;

import java.util.NoSuchElementException;

import com.google.common.base.Preconditions;
import com.google.common.collect.UnmodifiableListIterator;

abstract class IndexedListIterator extends UnmodifiableListIterator {
    private final int size;
    private int index;

    protected IndexedListIterator(int size, int position) {
        // Position may equal size, putting the cursor after the last element, but may not exceed
        // it or be negative.
        Preconditions.checkPositionIndex(position, size);
        this.size = size;
        this.index = position;
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Reads at the cursor, then advances; previous moves back first, so next followed by
        // previous returns the same element.
        return get(index++);
    }

    @Override
    public final int nextIndex() {
        return index;
    }

    @Override
    public final boolean hasPrevious() {
        return index > 0;
    }

    @Override
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        return get(--index);
    }

    @Override
    public final int previousIndex() {
        return index - 1;
    }

    protected abstract Object get(int index);
}

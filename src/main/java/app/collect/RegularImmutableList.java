/*
 * Immutable list over the first size slots of an array, which internalArray hands out by reference
 * and copyInto copies out.
 */
package app.collect;

import java.util.Objects;

import com.google.common.base.Preconditions;

class RegularImmutableList extends ImmutableList {
    static final ImmutableList EMPTY = new RegularImmutableList(new Object[0], 0);
    final transient Object[] array;
    private final transient int size;

    @Override
    boolean isPartialView() {
        return false;
    }

    RegularImmutableList(Object[] array, int size) {
        this.array = array;
        this.size = size;
    }

    @Override
    int copyInto(Object[] dst, int dstOff) {
        System.arraycopy(this.array, 0, dst, dstOff, this.size);
        // Returns the next free destination index, so copies can be chained. For example, offset 4
        // plus size 3 gives 7.
        return dstOff + this.size;
    }

    @Override
    public Object get(int index) {
        // Checks against size, not the array's length, so slots past size are never read.
        Preconditions.checkElementIndex(index, this.size);
        Object e = this.array[index];
        Objects.requireNonNull(e);
        return e;
    }

    @Override
    public int size() {
        return this.size;
    }

    @Override
    Object[] internalArray() {
        return this.array;
    }

    @Override
    int internalLength() {
        return size;
    }

    @Override
    int internalOffset() {
        return 0;
    }

}

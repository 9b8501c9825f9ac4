/*
 * Tests Ordering in three ways. A natural order keyed by a function sorts into a list that refuses
 * changes. from() wraps a Comparator but hands back an Ordering unchanged. Sorting an empty list
 * gives an empty one, while a null element throws.
 */
package app.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import org.junit.Test;

public class OrderingTest {

    @Test
    public void naturalOrderingOnResultOfSortsByTheFunctionIntoAReadOnlyList() {
        // Keyed by lengths 3, 1 and 2, the words come out as a, bb, ccc.
        ImmutableList sorted = Ordering.natural().onResultOf(s -> ((String) s).length())
                .sortedCopy(Arrays.asList("ccc", "a", "bb"));
        assertEquals(Arrays.asList("a", "bb", "ccc"), sorted);
        assertThrows(UnsupportedOperationException.class, () -> sorted.add("d"));
        // Index 3 is one past the last of the three elements.
        assertThrows(IndexOutOfBoundsException.class, () -> sorted.get(3));
    }

    @Test
    public void fromWrapsAComparatorButKeepsAnOrderingAsItIs() {
        Ordering reverse = Ordering.from(Comparator.reverseOrder());
        assertEquals(Arrays.asList(3, 2, 1), reverse.sortedCopy(Arrays.asList(1, 3, 2)));
        assertSame(reverse, Ordering.from(reverse));
        assertTrue(reverse.compare(1, 2) > 0);
    }

    @Test
    public void sortedCopyOfNothingIsEmptyAndANullElementIsRejected() {
        assertEquals(Collections.emptyList(), Ordering.natural().sortedCopy(Collections.emptyList()));
        // the comparator accepts nulls, so the copy itself must reject the element
        List<Object> withNull = Arrays.asList("b", null, "a");
        assertThrows(NullPointerException.class, () -> Ordering.from(Comparator.nullsFirst(null)).sortedCopy(withNull));
        // The natural order itself also refuses null when it compares.
        assertThrows(NullPointerException.class, () -> Ordering.natural().compare("a", null));
    }
}

/*
 * Orders objects by applying a function to each and comparing the two results with a wrapped
 * ordering; Ordering.onResultOf builds it. Two instances are equal when both their functions and
 * their orderings are equal. Hashing uses the same pair, so equal instances hash alike.
 */
package app.collect;

import java.io.Serializable;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

final class ByFunctionOrdering extends Ordering implements Serializable {
    final Function function;
    final Ordering ordering;

    ByFunctionOrdering(Function function, Ordering ordering) {
        // Both parts are required, so a null throws NullPointerException at construction rather
        // than at the first compare.
        this.function = Preconditions.checkNotNull(function);
        this.ordering = Preconditions.checkNotNull(ordering);
    }

    @Override
    public int compare(Object left, Object right) {
        return this.ordering.compare(function.apply(left), function.apply(right));
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ByFunctionOrdering)) {
            return false;
        }
        ByFunctionOrdering that = (ByFunctionOrdering) object;
        if (!this.function.equals(that.function) || !this.ordering.equals(that.ordering)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.function, this.ordering);
    }

    @Override
    public String toString() {
        String orderingString = String.valueOf(this.ordering);
        String functionString = String.valueOf(this.function);
        // 13 is the length of the literal ".onResultOf(" plus ")", so the builder is sized
        // exactly.
        StringBuilder sb = new StringBuilder(orderingString.length() + 13 + functionString.length());
        sb.append(orderingString);
        sb.append(".onResultOf(");
        sb.append(functionString);
        sb.append(")");
        return sb.toString();
    }
}

package app.collect;

import java.io.Serializable;

import q3.c_2;
import q3.f_2;
import q3.h_2;

/**
 * Orders elements by comparing the function's results with the wrapped ordering.
 */
final class ByFunctionOrdering extends Ordering implements Serializable {
    final c_2 function;
    final Ordering ordering;

    ByFunctionOrdering(c_2 function, Ordering ordering) {
        this.function = (c_2) h_2.i(function);
        this.ordering = (Ordering) h_2.i(ordering);
    }

    @Override
    public int compare(Object left, Object right) {
        c_2 function = this.function;
        // The function runs on both arguments on every comparison; results are not kept between
        // calls.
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
        // Equal only when both the function and the ordering are equal. hashCode combines the same
        // two fields.
        if (!this.function.equals(that.function) || !this.ordering.equals(that.ordering)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return f_2.b(this.function, this.ordering);
    }

    @Override
    public String toString() {
        String valueOf = String.valueOf(this.ordering);
        String valueOf2 = String.valueOf(this.function);
        // 13 is the 12 characters of ".onResultOf(" plus the closing ")".
        StringBuilder sb = new StringBuilder(valueOf.length() + 13 + valueOf2.length());
        sb.append(valueOf);
        sb.append(".onResultOf(");
        sb.append(valueOf2);
        sb.append(")");
        return sb.toString();
    }
}

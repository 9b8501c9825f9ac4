/*
 * Gives a Function that turns a Map.Entry into its key.
 */
package app.collect;

import java.util.Map;

import com.google.common.base.Function;

abstract class Maps {

    /**
     * Maps a Map.Entry to its key.
     */
    static Function keyFunction() {
        return new Function() {
            @Override
            public Object apply(Object entry) {
                // Any other argument fails the cast with ClassCastException.
                return ((Map.Entry) entry).getKey();
            }
        };
    }
}

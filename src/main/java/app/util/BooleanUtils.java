/*
 * Converts a nullable Boolean to a primitive, treating null as false.
 */
package app.util;

/**
 * Boolean utilities.
 */
public abstract class BooleanUtils {

    public static boolean booleanOrFalse(Boolean aBoolean) {
        return aBoolean == null ? false : aBoolean ;
    }

}

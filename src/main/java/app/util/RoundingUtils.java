package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounding utilities.
 */
public abstract class RoundingUtils {

    public static int DECIMAL_PLACES = 2;

    /**
     * Round a float number depending on the number of decimal places.
     *
     * @param number The number to round, may be null.
     * @param places The number of decimal places, must not be negative.
     * @return The rounded float number.
     */
    public static Float roundFloat(Float number, int places) {
        if (number == null)
            return number;
        if (places < 0)
            throw new IllegalArgumentException();
        // Going through the float's own decimal string avoids binary float noise, so 1.005f rounds
        // to 1.01 with 2 places.
        return new BigDecimal(Float.toString(number)).setScale(places, RoundingMode.HALF_UP).floatValue();
    }

}

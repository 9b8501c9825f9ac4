/*
 * Formats, parses and builds java.util.Date values in the default time zone, using the shared
 * DATE_PATTERN for text conversion.
 */
package app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates utilities.
 */
public abstract class DateUtils {

    /**
     * Public and mutable: changing it alters both formatDate and parseDate.
     */
    public static String DATE_PATTERN = "yyyy-MM-dd";

    public static String formatDate(Date date) {
        if (date != null) {
            // A new formatter per call, since SimpleDateFormat instances hold parsing state and
            // are not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN);
            return format.format(date.getTime());
        }
        return null;
    }

    public static Date startOfToday() {
        Calendar date = Calendar.getInstance();
        // Keeps today's date and zeroes hours, minutes and seconds; milliseconds need the separate
        // set below.
        date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE),
                0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date.getTime();
    }

    public static Date now() {
        return Calendar.getInstance().getTime();
    }

    public static long millisSince(Date date) {
        if (date != null) {
            // Positive for past dates, negative for future ones.
            return now().getTime() - date.getTime();
        } else {
            return 0;
        }
    }

    public static Date parseDate(String value) {
        if (StringUtils.isNotBlank(value)) {
            Date ret = new Date();
            DateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
            try {
                ret = sdf.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return ret;
        } else {
            return null;
        }
    }

}

/*
 * Null-tolerant string helpers: blank checks, parsing to boxed numbers or booleans,
 * null-preserving toString conversions, padding, and character-based splitting into arrays or
 * key-value pairs. Blank means null or only whitespace by String.trim, and every parse helper
 * returns null for blank input through isBlank.
 */
package app.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * String utilities.
 */
public abstract class StringUtils {

    public static boolean isBlank(String value) {
        // Whitespace is judged by trim, so "  " is blank and so is null.
        return !(value != null && value.trim().length() != 0);
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }

    /**
     * Null safe.
     */
    public static boolean equalsNullSafe(String a, String b) {
        // Two nulls count as equal; a null and a non-null never do.
        return a == null && b == null || a != null && b != null && a.equals(b);
    }

    /**
     * Null safe.
     */
    public static boolean equalsIgnoreCaseNullSafe(String a, String b) {
        return a == null && b == null || a != null && b != null && a.equalsIgnoreCase(b);
    }

    public static Boolean parseBooleanOrNull(String value) {
        if (isBlank(value)) {
            return null;
        } else {
            // Only "true" in any case gives true; any other non-blank text, including " true" with
            // a leading space, gives false.
            return Boolean.parseBoolean(value);
        }
    }

    public static boolean parseBooleanOrDefault(String value, boolean defaultValue) {
        Boolean flag = parseBooleanOrNull(value);
        return flag != null ? flag : defaultValue;
    }

    public static Double parseDoubleOrNull(String value) {
        if (isBlank(value)) {
            return null;
        } else {
            // Non-blank text that is not a number throws NumberFormatException from
            // Double.parseDouble; the same holds for the other numeric parse helpers.
            return Double.parseDouble(value);
        }
    }

    public static Float parseFloatOrNull(String s) {
        if (isBlank(s)) {
            return null;
        } else {
            return Float.parseFloat(s);
        }
    }

    public static Integer parseIntegerOrNull(String value) {
        if (isBlank(value)) {
            return null;
        } else {
            return Integer.parseInt(value);
        }
    }

    public static Long parseLongOrNull(String value) {
        if (isBlank(value)) {
            return null;
        } else {
            return Long.parseLong(value);
        }
    }

    /**
     * Each of these toString helpers maps null to null rather than to the text "null".
     */
    public static String longToString(Long value) {
        if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }

    public static String integerToString(Integer value) {
        if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }

    public static String floatToString(Float value) {
        if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }

    public static String doubleToString(Double value) {
        if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }

    public static String booleanToString(Boolean value) {
        if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }

    public static String dateToString(Date value) {
        if (value != null) {
            return value.toString();
        } else {
            return null;
        }
    }

    public static String nullToEmpty(String value) {
        if (value == null) {
            return "";
        } else {
            return value;
        }
    }

    /**
     * Returns value, not candidate: candidate only decides between value and an empty string.
     */
    public static String valueIfNotBlank(String candidate, String value) {
        if (isNotBlank(candidate)) {
            return value;
        } else {
            return "";
        }
    }

    /**
     * padRight("ab", 5) gives "ab" plus three spaces; null, or a string already n long, comes back
     * as is.
     */
    public static String padRight(String s, int n) {
        if (s != null && s.length() < n) {
            return s + spaces(n - s.length());
        } else {
            return s;
        }
    }

    /**
     * Null items are skipped without leaving an extra separator: joinWithBraces("P", "a", null,
     * "b") gives "P {a, b}".
     */
    public static String joinWithBraces(String type, String... items) {
        StringBuilder builder = new StringBuilder();
        for (String part : items) {
            if (part != null) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(part);
            }
        }
        return type + " {" + builder.toString() + "}";
    }

    public static String extractNumber(String str) {
        String extracted = "";
        for (int i = 0; i < str.length(); i++) {
            // Keeps every character found in the set; '-' sits at index 0 of the set, where
            // indexOf gives 0, hence the separate check. For example, "x=-1.5e3m" gives "-1.5e3".
            if ("-.0123456789e".indexOf(str.charAt(i)) > 0 || '-' == str.charAt(i)) {
                extracted += str.charAt(i);
            }
        }
        return extracted;
    }

    /**
     * Appends one space per iteration; an n of zero or less gives an empty string.
     */
    public static String spaces(int n) {
        String s = "";
        for (int i = 0; i < n; i++) {
            s += " ";
        }
        return s;
    }

    /**
     * Simple split on a single character, without regex. Empty chunks are skipped.
     */
    public static String[] split(String str, char token) {
        List<String> chunks = new ArrayList<String>();
        String chunk = "";
        // Each separator closes the current chunk, and consecutive or edge separators produce
        // nothing, so splitting "a,,b," on ',' gives ["a", "b"].
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == token) {
                if (chunk.length() > 0) {
                    chunks.add(chunk);
                }
                chunk = "";
            } else {
                chunk += str.charAt(i);
            }
        }
        if (chunk.length() > 0) {
            chunks.add(chunk);
        }
        String[] split = new String[chunks.size()];
        chunks.toArray(split);
        return split;
    }

    public static List<KeyValue> splitToKeyValues(String src, char tokenEntries, char tokenValue) {
        List<KeyValue> keyValues = new ArrayList<KeyValue>();
        String[] pairs = split(src, tokenEntries);
        for (String pair : pairs) {
            String[] values = split(pair, tokenValue);
            // Only pairs with exactly one value separator survive: "a=1;b;c=2=3" split on ';' and
            // '=' keeps only a=1 and logs the others.
            if (values.length == 2) {
                keyValues.add(new KeyValue(values[0], values[1]));
            } else {
                Log.d("splitMap", "Error count element: " + src);
            }
        }
        return keyValues;
    }

    public static boolean isNumericChar(char c) {
        // Accepts '-', '.', digits and lowercase 'e' only.
        return "-.0123456789e".indexOf(c) >= 0;
    }

    /**
     * Substring ending at {@code endOffset} and starting {@code startOffset} characters from it,
     * with the start clamped to the text bounds. Returns an empty string for a null or empty text,
     * an {@code endOffset} outside the text or a zero {@code startOffset}.
     *
     * @param text        The source text.
     * @param endOffset   The end index (exclusive).
     * @param startOffset The offset of the start index relative to {@code endOffset}.
     * @return The substring.
     */
    public static String safeSubstring(String text, int endOffset, int startOffset) {
        String substr = "";
        if (text != null && text.length() != 0) {
            // With text "hello", endOffset 4 and startOffset -2, the start becomes 2 and the
            // result is "ll"; a start below 0 is clamped to 0.
            if (endOffset >= 0 && endOffset < text.length() && startOffset != 0) {
                startOffset = endOffset + startOffset;
                if (startOffset < 0) {
                    startOffset = 0;
                }
                if (startOffset >= text.length()) {
                    startOffset = text.length() - 1;
                }
                substr = text.substring(startOffset, endOffset);
            }
        }
        return substr;
    }

}

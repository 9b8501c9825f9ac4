/*
 * Mutable pair of strings, produced by StringUtils.splitToKeyValues.
 */
package app.util;

/**
 * A key-value object.
 */
public class KeyValue {
    public String key;
    public String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

/*
 * Gives map entries equality, hashing and a "key=value" text form built only from the abstract
 * getKey and getValue. A subclass supplies those two accessors and then compares equal to any
 * other Map.Entry with equal key and value.
 */
package app.collect;

import java.util.Map;

import com.google.common.base.Objects;

abstract class AbstractMapEntry implements Map.Entry {
    @Override // java.util.Map.Entry
    public abstract Object getKey();

    @Override // java.util.Map.Entry
    public abstract Object getValue();

    AbstractMapEntry() {
    }

    @Override // java.util.Map.Entry
    public boolean equals(Object obj) {
        if (obj instanceof Map.Entry) {
            Map.Entry entry = (Map.Entry) obj;
            if (Objects.equal(getKey(), entry.getKey()) && Objects.equal(getValue(), entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    @Override // java.util.Map.Entry
    public int hashCode() {
        Object key = getKey();
        Object value = getValue();
        int valueHash = 0;
        int keyHash = key == null ? 0 : key.hashCode();
        if (value != null) {
            valueHash = value.hashCode();
        }
        // XOR of the two hashes, with zero for null, follows the Map.Entry contract. For example,
        // key hash 5 and value hash 3 give 6.
        return keyHash ^ valueHash;
    }

    @Override
    public String toString() {
        String keyString = String.valueOf(getKey());
        String valueString = String.valueOf(getValue());
        StringBuilder sb = new StringBuilder(keyString.length() + 1 + valueString.length());
        sb.append(keyString);
        sb.append("=");
        sb.append(valueString);
        return sb.toString();
    }
}

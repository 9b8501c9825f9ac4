package app.files;

import androidx.annotation.NonNull;

/**
 * Makes implementers declare toString as non-null.
 */
public interface Describable {
    /**
     * Конверсия класса в строку
     */
    @Override
    @NonNull
    String toString();
}

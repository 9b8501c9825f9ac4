/*
 * Wraps one operation name set at construction and describes it as "operateName : <name>", e.g.
 * "operateName : copy"; a null name prints as "null".
 */
package app.files;

import androidx.annotation.NonNull;

/**
 * Просто название команды операции с файлом
 */

public class NamedOperation implements Describable {

    private String operateName;
    public NamedOperation (String operateName) {
        this.operateName = operateName;
    }

    public String getOperateName() {
        return operateName;
    }

    @Override
    @NonNull
    public String toString() {
        String s = "";
        s += "operateName : " + operateName;
        return s;
    }
}

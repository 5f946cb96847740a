/*
 * Script value for null: it converts to the shared NULL constant, to false and to 0, reports its
 * type as "null", and rejects every method call by name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class NullValue2 implements ScriptValue {

    @Override
    public final ScriptValue toPrimitive() {
        return ScriptValue.NULL;
    }

    @Override
    public final Boolean asBoolean() {
        return Boolean.FALSE;
    }

    @Override
    public final String typeName() {
        return "null";
    }

    @Override
    public final ScriptValue call(String name, ViewModelProviderHelper interpreter,
            ArrayList args) {
        throw new IllegalStateException("null has no function ".concat(name));
    }

    @Override
    public final Double toNumber() {
        return 0d;
    }

    @Override
    public final Iterator iterator() {
        return null;
    }

    /**
     * Every NullValue2 instance equals every other, which matches the constant hash code of 1.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return obj instanceof NullValue2;
    }

    @Override
    public final int hashCode() {
        return 1;
    }
}

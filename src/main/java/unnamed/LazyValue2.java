/*
 * Kotlin Lazy that runs its initializer on the first getValue, caches the result and drops the
 * initializer, without any locking. Serialization writes an InitializedValue that holds the forced
 * value, and direct deserialization is refused.
 */
package unnamed;

import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public final class LazyValue2 implements kotlin.Lazy, Serializable {
    public Task initializer;
    public Object value;

    private final void readObject(ObjectInputStream ob) throws InvalidObjectException {
        throw new InvalidObjectException("Deserialization is supported via proxy only");
    }

    /**
     * Forces initialization so the serialized proxy always carries a computed value.
     */
    private final Object writeReplace() {
        Object value = getValue();
        return new InitializedValue(value);
    }

    @Override
    public final Object getValue() {
        Object obj = this.value;
        // A sentinel, not null, marks the unset state, so a null result is cached like any other
        // value.
        if (obj != LazyMarkers.UNINITIALIZED) {
            return obj;
        }
        Task Function0 = this.initializer;
        Function0.getClass();
        obj = Function0.invoke();
        this.value = obj;
        this.initializer = null;
        return obj;
    }

    @Override
    public final boolean isInitialized() {
        return this.value != LazyMarkers.UNINITIALIZED;
    }

    @Override
    public final String toString() {
        // Does not force the initializer; an unset value is reported as text instead.
        if (this.value != LazyMarkers.UNINITIALIZED) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}

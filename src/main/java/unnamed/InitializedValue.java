// The serialized form of a LazyValue2: a lazy value that is already computed.
package unnamed;

import java.io.Serializable;

public final class InitializedValue implements kotlin.Lazy, Serializable {
    public final Object value;

    public InitializedValue(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean isInitialized() {
        return true;
    }
}

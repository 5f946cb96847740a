/*
 * Represents an array type whose component is a generic Type, keeping the component in
 * canonicalized form. Equality with any GenericArrayType is decided by Gson's $Gson$Types.equals,
 * and the hash comes from the component alone, so equal instances share a hash.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.Objects;

public final class GenericArrayTypeImpl implements GenericArrayType {
    public final Type componentType;

    public GenericArrayTypeImpl(Type type) {
        Objects.requireNonNull(type);
        // Storing the canonical form means that equals, hashCode and toString all work on the same
        // representation.
        this.componentType = StrictModeHelper.canonicalize(type);
    }

    @Override
    public final boolean equals(Object object) {
        return object instanceof GenericArrayType && com.google.gson.internal.$Gson$Types.equals(this, (GenericArrayType) object);
    }

    @Override
    public final Type getGenericComponentType() {
        return this.componentType;
    }

    @Override
    public final int hashCode() {
        return this.componentType.hashCode();
    }

    @Override
    public final String toString() {
        return StrictModeHelper.typeToString(this.componentType)+"[]";
    }
}

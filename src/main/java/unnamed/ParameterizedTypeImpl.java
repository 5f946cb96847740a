/*
 * An immutable ParameterizedType used with Gson's type utilities. The constructor checks and
 * canonicalizes the owner, the raw type and every type argument. The argument array is copied on
 * the way in and on the way out, so callers never share it. Equality goes to Gson's equals for any
 * ParameterizedType, and hashCode XORs the argument, raw and owner hashes, with a null owner
 * counting as 0.
 */
package unnamed;

import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Objects;

public final class ParameterizedTypeImpl implements ParameterizedType {
    public final Type ownerType;
    public final Type rawType;
    public final Type[] typeArguments;

    public ParameterizedTypeImpl(Type ownerType, Class rawType, Type... typeArguments) {
        Objects.requireNonNull(rawType);
        // A non-static nested class needs its enclosing type.
        if (ownerType == null && !Modifier.isStatic(rawType.getModifiers()) && rawType.getDeclaringClass() != null) {
            TypeErrors.fail(rawType, "Must specify owner type for ");
            throw null;
        }
        this.ownerType = ownerType == null ? null : StrictModeHelper.canonicalize(ownerType);
        this.rawType = StrictModeHelper.canonicalize(rawType);
        // The varargs array is cloned before the loop rewrites its entries with canonical forms,
        // so the caller's array is left unchanged.
        this.typeArguments = typeArguments.clone();
        int length = this.typeArguments.length;
        for (int i = 0; i < length; i++) {
            Objects.requireNonNull(this.typeArguments[i]);
            // Each argument must be non-null and not a primitive type.
            StrictModeHelper.checkNotPrimitive(this.typeArguments[i]);
            this.typeArguments[i] = StrictModeHelper.canonicalize(this.typeArguments[i]);
        }
    }

    @Override // java.lang.reflect.ParameterizedType
    public final Type[] getActualTypeArguments() {
        return this.typeArguments.clone();
    }

    @Override // java.lang.reflect.ParameterizedType
    public final Type getOwnerType() {
        return this.ownerType;
    }

    @Override // java.lang.reflect.ParameterizedType
    public final Type getRawType() {
        return this.rawType;
    }

    @Override
    public final int hashCode() {
        return ((Arrays.hashCode(this.typeArguments) ^ this.rawType.hashCode()) ^ (this.ownerType != null ? this.ownerType.hashCode() : 0));
    }

    @Override
    public final String toString() {
        Type[] typeArr = this.typeArguments;
        int length = typeArr.length;
        // With no type arguments the result is just the raw type's string, with no angle brackets.
        if (length == 0) {
            return StrictModeHelper.typeToString(this.rawType);
        }
        // The capacity allows about 30 characters for the raw type and for each argument.
        StringBuilder sb = new StringBuilder((length + 1) * 30);
        sb.append(StrictModeHelper.typeToString(this.rawType));
        sb.append("<");
        sb.append(StrictModeHelper.typeToString(typeArr[0]));
        for (int i = 1; i < length; i++) {
            sb.append(", ");
            sb.append(StrictModeHelper.typeToString(typeArr[i]));
        }
        sb.append(">");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object other) {
        return (other instanceof ParameterizedType) && com.google.gson.internal.$Gson$Types.equals(this, (ParameterizedType) other);
    }
}

/*
 * Creates empty enum-keyed collections from a reflected generic type. Kind 0 builds an EnumMap
 * keyed by the type's first type argument, and any other kind builds an empty EnumSet of it. That
 * argument must be a plain Class, so raw types, wildcards and type variables fail with
 * TypeCreationException, and the message names the offending type.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.EnumSet;

public final class EnumCollectionFactory implements InstanceFactory {
    public final byte kind;
    public final Type type;

    public EnumCollectionFactory(Type type, byte kind) {
        this.kind = kind;
        this.type = type;
    }

    @Override
    public final Object create() {
        Type type = this.type;
        switch (this.kind) {
            case (byte) 0: {
                if (!(type instanceof ParameterizedType)) {
                    throw new TypeCreationException("Invalid EnumMap type: " + type);
                }
                // For a type such as EnumMap<Color, String> this picks Color. The value type is
                // never read, because EnumMap only needs the key class.
                Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (keyType instanceof Class) {
                    return new EnumMap((Class) keyType);
                }
                throw new TypeCreationException("Invalid EnumMap type: " + type);
            }
            default: {
                if (!(type instanceof ParameterizedType)) {
                    throw new TypeCreationException("Invalid EnumSet type: " + type);
                }
                Type elementType = ((ParameterizedType) type).getActualTypeArguments()[0];
                if (elementType instanceof Class) {
                    // noneOf returns a new empty set each call, so callers fill it themselves.
                    return EnumSet.noneOf((Class) elementType);
                }
                throw new TypeCreationException("Invalid EnumSet type: " + type);
            }
        }
    }
}

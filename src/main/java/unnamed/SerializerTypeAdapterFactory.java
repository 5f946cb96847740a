/*
 * Gson factory that supplies a tree-based adapter for one type token. The constructor accepts only
 * a JsonTreeSerializer and reports any other object through AppLogger.fail. The create method
 * matches a requested type and wraps the stored serializer in a TreeTypeAdapter. It returns null
 * otherwise, which tells Gson to try other factories.
 */
package unnamed;

import java.util.Objects;

public final class SerializerTypeAdapterFactory implements TypeAdapterFactory {
    public final boolean nullSafe;
    public final TypeToken typeToken;
    public final JsonTreeSerializer serializer;

    public SerializerTypeAdapterFactory(
            Object object, TypeToken typeToken, boolean nullSafe) {
        // The object is kept only when it is a JsonTreeSerializer. Any other value takes the
        // failure path below, and the constructor does not complete.
        this.serializer = object instanceof JsonTreeSerializer ? (JsonTreeSerializer) object : null;
        if (!(serializer != null)) {
            Objects.requireNonNull(object);
            AppLogger.fail(
                    object.getClass().getName(),
                    "Type adapter ",
                    " must implement JsonSerializer or JsonDeserializer");
            throw null;
        }
        this.typeToken = typeToken;
        this.nullSafe = nullSafe;
    }

    @Override
    public final JsonTypeAdapter create(Gson gson, TypeToken type) {
        // The type matches exactly, or by raw type when nullSafe is set. For example, with
        // nullSafe set, a token for List also serves a requested List<String>.
        if (this.typeToken.equals(type)
                || (this.nullSafe && this.typeToken.type == type.rawType)) {
            return new TreeTypeAdapter(this.serializer, gson, type, this, true);
        }
        return null;
    }
}

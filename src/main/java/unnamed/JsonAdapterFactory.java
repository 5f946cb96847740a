/*
 * Adapter factory driven by the JsonAdapterHint annotation: create ignores unannotated types, and
 * getTypeAdapter builds an instance of the annotation's class and turns it into an adapter. A
 * direct adapter is used as is, a factory is asked for one after being cached per raw type, and a
 * TreeSerializer is wrapped in SerializerTypeAdapter. Null-safety wrapping comes last.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates type adapters for types annotated with {@link JsonAdapterHint}. The annotation's
 * value may be a {@link JsonTypeAdapter}, an {@link AdapterFactory} or a {@link TreeSerializer}.
 */
public final class JsonAdapterFactory implements AdapterFactory {
    public final BufferCleaner constructorConstructor;
    /**
     * Maps a raw type to the first factory registered for it; it is shared across threads, hence
     * the concurrent map.
     */
    public final ConcurrentHashMap adapterCache = new ConcurrentHashMap<>();

    /**
     * Both strategies are built with the same argument; getTypeAdapter picks SAFE when
     * createTypeAdapter is true and PLAIN otherwise.
     */
    public static final DelegateStrategy
            SAFE_STRATEGY = new DelegateStrategy(0);
    public static final DelegateStrategy
            PLAIN_STRATEGY = new DelegateStrategy(0);

    public JsonAdapterFactory(BufferCleaner constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
    }

    @Override
    public final JsonTypeAdapter create(JsonContext gson, GenericTypeToken type) {
        Class<?> rawType = type.rawType;
        JsonAdapterHint annotation = rawType.getAnnotation(JsonAdapterHint.class);
        if (annotation == null) {
            // Returning null lets the caller move on to other factories for this type.
            return null;
        }
        return getTypeAdapter(constructorConstructor, gson, type, annotation, true);
    }

    public final JsonTypeAdapter getTypeAdapter(
            BufferCleaner constructorConstructor,
            JsonContext gson,
            GenericTypeToken type,
            JsonAdapterHint annotation,
            boolean createTypeAdapter
    ) {
        Class<?> value = annotation.value();
        // A fresh instance is constructed on every call, even when a cached factory ends up being
        // used.
        Object instance = constructorConstructor.getConstructor(new GenericTypeToken<>(value), true).construct();

        boolean nullSafe = annotation.nullSafe();
        JsonTypeAdapter typeAdapter = null;
        if (instance instanceof JsonTypeAdapter) {
            typeAdapter = (JsonTypeAdapter) instance;
        } else if (instance instanceof AdapterFactory) {
            AdapterFactory factory = (AdapterFactory) instance;
            if (createTypeAdapter) {
                // Uses putIfAbsent to ensure no AdapterFactory is returned which is then not used because another one was
                // registered concurrently
                AdapterFactory existingFactory = (AdapterFactory) adapterCache.putIfAbsent(type.rawType, factory);
                factory = existingFactory != null ? existingFactory : factory;
            }
            // A factory may return null; the check further down then skips null-safety wrapping
            // and null is returned.
            typeAdapter = factory.create(gson, type);
        } else {

            TreeSerializer serializer = null;
            if (instance instanceof TreeSerializer) {
                serializer = (TreeSerializer) instance;
            }

            if (serializer != null) {
                DelegateStrategy wrapper = createTypeAdapter ? SAFE_STRATEGY : PLAIN_STRATEGY;

                typeAdapter = new SerializerTypeAdapter(serializer, gson, type, wrapper, nullSafe);

                // null handling is already passed to the wrapping adapter
                nullSafe = false;
            } else {
                ExceptionHelper.fail("Invalid attempt to bind an instance of ", instance.getClass().getName(), " as a @JsonAdapter for ", StrictModeHelper.typeToString(type.type), ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory, JsonSerializer or JsonDeserializer.");
                return null;
            }
        }

        // With nullSafe true, the adapter is wrapped so JSON null reads and writes are handled
        // before the adapter sees them.
        if (typeAdapter != null && nullSafe) {
            typeAdapter = typeAdapter.nullSafe();
        }

        return typeAdapter;
    }
}

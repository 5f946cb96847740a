/*
 * Builds a TypeAdapter for any class that carries JsonAdapterAnnotation by creating an instance of
 * the annotation's value class and adapting it to the role that instance fills. create is the
 * entry point and always binds at class level. bindAdapter does the work and can also be called
 * with isClassJsonAdapterFactory false. Factories bound at class level are kept in
 * adaptersByClass, so concurrent callers share one factory per class.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class JsonAdapterBindingFactory implements TypeAdapterFactory {
    /**
     * Both are passed to SingleTypeAdapter: STRICT_STRATEGY for class-level bindings,
     * LENIENT_STRATEGY otherwise.
     */
    public static final SyncTypeAdapter STRICT_STRATEGY = new SyncTypeAdapter(0);
    public static final SyncTypeAdapter LENIENT_STRATEGY = new SyncTypeAdapter(0);
    public final ConstructorConstructor constructorConstructor;
    public final ConcurrentHashMap adaptersByClass;

    public JsonAdapterBindingFactory(final ConstructorConstructor constructorConstructor) {
        this.constructorConstructor = constructorConstructor;
        this.adaptersByClass = new ConcurrentHashMap();
    }

    @Override
    public final TypeAdapter create(final JsonContext gson, final TypeToken typeToken) {
        final JsonAdapterAnnotation jsonAdapterAnnotation = (JsonAdapterAnnotation)typeToken.a.getAnnotation(JsonAdapterAnnotation.class);
        if (jsonAdapterAnnotation == null) {
            return null;
        }
        return this.bindAdapter(this.constructorConstructor, gson, typeToken, jsonAdapterAnnotation, true);
    }

   public final TypeAdapter bindAdapter(
      ConstructorConstructor constructorConstructor,
      JsonContext gson,
      TypeToken fieldType, JsonAdapterAnnotation annotation, boolean isClassJsonAdapterFactory) {
   final Class value = annotation.value();
   TypeAdapter typeAdapter;
   Object instance = constructorConstructor.m(new TypeToken<>(value), true).f();
   boolean nullSafe = annotation.nullSafe();
   if (instance instanceof TypeAdapter)
   {
      typeAdapter = (TypeAdapter) instance;
   }
   else if (instance instanceof TypeAdapterFactory)
   {
      TypeAdapterFactory factory = (TypeAdapterFactory) instance;
      if (isClassJsonAdapterFactory) {
         Class<?> clazz = fieldType.a;
         // putIfAbsent is atomic on the ConcurrentHashMap, so when two threads race, both end up
         // using the factory that was stored first.
         TypeAdapterFactory existingFactory = (TypeAdapterFactory) this.adaptersByClass.putIfAbsent(clazz, factory);
            // If another TypeAdapterFactory was already registered we use that one instead and discard
            // the new factory instance
         if (existingFactory != null) {
            factory = existingFactory;
         }
      }
      typeAdapter = factory.create(gson, fieldType);
   }
   else {
      // An instance that is neither a TypeAdapter nor a TypeAdapterFactory must be a
      // TypeAdapterHolder; any other class is reported through Reporter.throwIllegalArgument with
      // the class name and field type, and null is returned.
      boolean isSerializer = instance instanceof TypeAdapterHolder;
      TypeAdapterHolder serializer;
      if (isSerializer) {
         serializer = (TypeAdapterHolder) instance;
      } else {
         serializer = null;
      }
      if (!isSerializer) {
         Reporter.throwIllegalArgument("Invalid attempt to bind an instance of ", instance.getClass().getName(), " as a @JsonAdapter for ", AppUtils.typeName(fieldType.b), ". @JsonAdapter value must be a TypeAdapter, TypeAdapterFactory, JsonSerializer or JsonDeserializer.");
         return null;
      }
      if (isClassJsonAdapterFactory) {
         typeAdapter = new SingleTypeAdapter(serializer, gson, fieldType, STRICT_STRATEGY, nullSafe);
         // null safety is handed to the adapter itself, so it is not wrapped again
         nullSafe = false;
      } else {
         typeAdapter = new SingleTypeAdapter(serializer, gson, fieldType, LENIENT_STRATEGY, nullSafe);
         // null safety is handed to the adapter itself, so it is not wrapped again
         nullSafe = false;
      }
   }
   // Only direct adapters and factory results still have nullSafe set here, and a factory that
   // returns null stays null.
   if (typeAdapter != null && nullSafe)
      typeAdapter = typeAdapter.nullSafe();
   return typeAdapter;
}
}

package unnamed;

/**
 * Binds Object as the type argument of TypeCapture.
 */
class ObjectTypeAdapterB extends com.google.gson.reflect.TypeToken<Object> {}

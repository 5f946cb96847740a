package unnamed;

/**
 * Binds Object as the type argument of TypeCapture.
 */
class ObjectTypeAdapterC extends com.google.gson.reflect.TypeToken<Object> {}

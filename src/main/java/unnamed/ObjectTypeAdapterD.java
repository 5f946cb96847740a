package unnamed;

/**
 * Binds Object as the type argument of TypeCapture.
 */
class ObjectTypeAdapterD extends com.google.gson.reflect.TypeToken<Object> {}

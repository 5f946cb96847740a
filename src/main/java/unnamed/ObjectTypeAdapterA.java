package unnamed;

/**
 * Binds Object as the type argument of TypeCapture.
 */
class ObjectTypeAdapterA extends com.google.gson.reflect.TypeToken<Object> {}

package unnamed;

/**
 * Subclass that fixes the TypeCapture type argument to Object.
 */
class ObjectBucket extends com.google.gson.reflect.TypeToken<Object> {
}

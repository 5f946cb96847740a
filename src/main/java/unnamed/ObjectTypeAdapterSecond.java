package unnamed;

/**
 * Declares a TypeToken subclass for Object that adds no members.
 */
class ObjectTypeAdapterSecond extends com.google.gson.reflect.TypeToken<Object> {
}

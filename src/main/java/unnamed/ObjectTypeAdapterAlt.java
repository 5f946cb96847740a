package unnamed;

/**
 * Declares a TypeToken subclass for Object that adds no members.
 */
class ObjectTypeAdapterAlt extends com.google.gson.reflect.TypeToken<Object> {
}

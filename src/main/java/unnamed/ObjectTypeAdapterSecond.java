package unnamed;

/**
 * Declares an sx6 subclass for Object that adds no members.
 */
class ObjectTypeAdapterSecond extends com.google.gson.reflect.TypeToken<Object> {
}

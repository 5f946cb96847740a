package unnamed;

/**
 * Declares a TypeToken subclass for Object that adds no members.
 */
class ObjectTypeToken83 extends com.google.gson.reflect.TypeToken<Object> {
}

package unnamed;

/**
 * Binds TypeToken to Object elements and adds no members of its own.
 */
class ObjectTypeToken65 extends com.google.gson.reflect.TypeToken<Object> {
}

package unnamed;

/**
 * Binds TypeToken to Object elements and adds no members of its own.
 */
class ObjectPool extends com.google.gson.reflect.TypeToken<Object> {
}

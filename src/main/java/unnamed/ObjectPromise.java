package unnamed;

/**
 * A TypeHolder fixed to Object that adds no members.
 */
class ObjectPromise extends com.google.gson.reflect.TypeToken<Object> {
}

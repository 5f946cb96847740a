package unnamed;

/**
 * Fixes the TypeToken type argument to Object.
 */
class ObjectCollector extends TypeToken<Object> {
}

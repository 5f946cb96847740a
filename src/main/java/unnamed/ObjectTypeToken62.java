package unnamed;

/**
 * Adds no members; everything comes from TypeToken with Object.
 */
class ObjectTypeToken62 extends com.google.gson.reflect.TypeToken<Object> {
}

package unnamed;

/**
 * Adds no members; everything comes from TypeToken with Object.
 */
class ObjectHolder10 extends com.google.gson.reflect.TypeToken<Object> {
}

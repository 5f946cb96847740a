package unnamed;

/**
 * Adds no members; everything comes from TypeToken with Object.
 */
class ObjectWrapper3 extends com.google.gson.reflect.TypeToken<Object> {
}

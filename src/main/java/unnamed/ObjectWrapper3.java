package unnamed;

/**
 * Adds no members; everything comes from hw6 with Object.
 */
class ObjectWrapper3 extends com.google.gson.reflect.TypeToken<Object> {
}

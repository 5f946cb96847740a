package unnamed;

/**
 * Declares no members; everything comes from TypeToken of Object.
 */
class ObjectHolder4 extends com.google.gson.reflect.TypeToken<Object> {
}

package unnamed;

/**
 * Declares no members; everything comes from TypeToken of Object.
 */
class ObjectTypeToken58 extends com.google.gson.reflect.TypeToken<Object> {
}

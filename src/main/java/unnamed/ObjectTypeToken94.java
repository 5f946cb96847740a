package unnamed;

/**
 * Adds no members; it fixes the type argument of TypeToken to Object.
 */
class ObjectTypeToken94 extends com.google.gson.reflect.TypeToken<Object> {
    ObjectTypeToken94() {
        super();
    }
}

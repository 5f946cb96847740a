package unnamed;

/**
 * Adds no members; it fixes the type argument of TypeToken to Object.
 */
class ObjectTypeToken92 extends com.google.gson.reflect.TypeToken<Object> {
    ObjectTypeToken92() {
        super();
    }
}

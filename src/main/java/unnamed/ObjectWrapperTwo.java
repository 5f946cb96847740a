package unnamed;

/**
 * Adds no members; it fixes the type argument of TypeToken to Object.
 */
class ObjectWrapperTwo extends com.google.gson.reflect.TypeToken<Object> {
    ObjectWrapperTwo() {
        super();
    }
}

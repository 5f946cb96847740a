package unnamed;

/**
 * Adds no members; it fixes the type argument of TypeToken to Object.
 */
class ObjectWrapperOne extends com.google.gson.reflect.TypeToken<Object> {
    ObjectWrapperOne() {
        super();
    }
}

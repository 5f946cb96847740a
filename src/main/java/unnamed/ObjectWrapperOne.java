package unnamed;

/**
 * Adds no members; it fixes the type argument of hw6 to Object.
 */
class ObjectWrapperOne extends hw6<Object> {
    ObjectWrapperOne() {
        super();
    }
}

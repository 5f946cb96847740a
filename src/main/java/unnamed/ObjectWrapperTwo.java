package unnamed;

/**
 * Adds no members; it fixes the type argument of hw6 to Object.
 */
class ObjectWrapperTwo extends hw6<Object> {
    ObjectWrapperTwo() {
        super();
    }
}

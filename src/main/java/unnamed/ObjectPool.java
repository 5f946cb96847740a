package unnamed;

/**
 * Binds hw6 to Object elements and adds no members of its own.
 */
class ObjectPool extends hw6<Object> {
}

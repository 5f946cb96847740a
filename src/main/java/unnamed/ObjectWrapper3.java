package unnamed;

/**
 * Adds no members; everything comes from hw6 with Object.
 */
class ObjectWrapper3 extends hw6<Object> {
}

package unnamed;

/**
 * Declares an sx6 subclass for Object that adds no members.
 */
class ObjectTypeAdapter3 extends sx6<Object> {
}

package unnamed;

/**
 * Subclass fixing hw6's type argument to Object.
 */
class ObjectTypeRef extends hw6<Object> {
}

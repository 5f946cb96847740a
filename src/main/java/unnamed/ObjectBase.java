package unnamed;

/**
 * Fixes GenericBase's type parameter to Object and adds nothing else.
 */
class ObjectBase extends GenericBase<Object> {
}

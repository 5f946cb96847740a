package unnamed;

/**
 * Fixing the type argument in a subclass keeps Object in its generic superclass.
 */
class ObjectTypeToken14 extends TypeToken<Object> {
}

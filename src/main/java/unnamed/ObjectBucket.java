package unnamed;

/**
 * Subclass that fixes the TypeCapture type argument to Object.
 */
class ObjectBucket extends TypeCapture<Object> {
}

package unnamed;

/**
 * Subclass that fixes Object as the type argument of GenericTypeCapture.
 */
class ObjectTypeToken22 extends GenericTypeCapture<Object> {
}

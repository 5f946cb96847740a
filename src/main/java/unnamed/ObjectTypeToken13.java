package unnamed;

/**
 * Subclass that fixes Object as the type argument of GenericTypeCapture.
 */
class ObjectTypeToken13 extends GenericTypeCapture<Object> {
}

package unnamed;

/**
 * Subclass that fixes Object as the type argument of GenericTypeCapture.
 */
class ObjectTypeToken32 extends GenericTypeCapture<Object> {
}

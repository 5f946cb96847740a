package unnamed;

/**
 * The subclass fixes Object as the superclass type argument, where reflection can read it at
 * runtime.
 */
class ObjectTypeToken10 extends GenericTypeHolder<Object> {
}

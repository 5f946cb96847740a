package unnamed;

/**
 * Binds Object as the type argument of TypeCapture.
 */
class ObjectTypeAdapterA extends TypeCapture<Object> {}

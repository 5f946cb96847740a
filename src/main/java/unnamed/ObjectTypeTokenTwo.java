package unnamed;

/**
 * Subclassing keeps Object readable at runtime as the generic superclass argument.
 */
class ObjectTypeTokenTwo extends TypeToken<Object> {
}

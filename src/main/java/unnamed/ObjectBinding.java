package unnamed;

/**
 * Concrete TypeToken subclass bound to Object.
 */
class ObjectBinding extends TypeToken<Object> {
}

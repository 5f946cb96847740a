package unnamed;

/**
 * Subclassing with a fixed argument keeps Object in the generic superclass signature.
 */
class ObjectBinding2 extends com.google.gson.reflect.TypeToken<Object> {}

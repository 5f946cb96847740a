package unnamed;

/**
 * Declares nothing of its own; TypeToken supplies all behaviour for Object values.
 */
class ObjectTypeToken51 extends com.google.gson.reflect.TypeToken<Object> {}

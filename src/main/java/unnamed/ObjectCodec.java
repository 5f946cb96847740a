package unnamed;

/**
 * Declares nothing of its own; hw6 supplies all behaviour for Object values.
 */
class ObjectCodec extends com.google.gson.reflect.TypeToken<Object> {}

package unnamed;

/**
 * Declares nothing of its own; TypeToken supplies all behaviour for Object values.
 */
class ObjectCodecAlt extends com.google.gson.reflect.TypeToken<Object> {}

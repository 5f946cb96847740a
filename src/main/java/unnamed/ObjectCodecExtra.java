package unnamed;

/**
 * Declares nothing of its own; TypeToken supplies all behaviour for Object values.
 */
class ObjectCodecExtra extends com.google.gson.reflect.TypeToken<Object> {}

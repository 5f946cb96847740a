package unnamed;

/**
 * Declares nothing of its own; TypeToken supplies all behaviour for byte arrays.
 */
class ByteArrayTypeToken31 extends com.google.gson.reflect.TypeToken<byte[]> {}

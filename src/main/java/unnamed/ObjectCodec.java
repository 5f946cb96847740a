package unnamed;

/**
 * Declares nothing of its own; hw6 supplies all behaviour for Object values.
 */
class ObjectCodec extends hw6<Object> {}

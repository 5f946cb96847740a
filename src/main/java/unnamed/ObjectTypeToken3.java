package unnamed;

// type token classes

class ObjectTypeToken3 extends TypeToken<Object> {}

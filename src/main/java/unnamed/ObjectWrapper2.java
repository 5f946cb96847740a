package unnamed;

class ObjectWrapper2 extends TypeToken<Object> {}

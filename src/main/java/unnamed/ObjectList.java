package unnamed;

class ObjectList extends TypeToken<Object> {}

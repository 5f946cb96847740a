package unnamed;

class ObjectTokenFirst extends GenericTypeHolder<Object> {}

package unnamed;

class ObjectTokenThird extends GenericTypeHolder<Object> {}

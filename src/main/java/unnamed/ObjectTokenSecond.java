package unnamed;

class ObjectTokenSecond extends GenericTypeHolder<Object> {}

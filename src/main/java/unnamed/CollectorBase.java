package unnamed;

class CollectorBase extends TypeHolder<Object> {}

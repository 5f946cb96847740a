package unnamed;

class ObjectTypeTokenThird extends GenericTypeHolder<Object> {
}

package unnamed;

class ObjectTypeTokenSecond extends GenericTypeHolder<Object> {
}

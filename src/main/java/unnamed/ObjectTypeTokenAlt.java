package unnamed;

class ObjectTypeTokenAlt extends GenericTypeHolder<Object> {
}

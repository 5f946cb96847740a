package unnamed;

class ObjectTypeTokenAlt extends hw6<Object> {
}

package unnamed;

class ObjectTypeTokenC2 extends TypeToken<Object> {
}

package unnamed;

class ObjectTypeTokenB2 extends TypeToken<Object> {
}

package unnamed;

class ObjectHolder9 extends hw6<Object> {
}

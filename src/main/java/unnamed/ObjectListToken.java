package unnamed;

class ObjectListToken extends hw6<Object> {
}

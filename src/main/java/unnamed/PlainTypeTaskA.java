package unnamed;

class PlainTypeTaskA extends hw6<Object> {
}

package unnamed;

class PlainTypeTaskB extends hw6<Object> {
}

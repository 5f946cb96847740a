package unnamed;

class PlaceholderTaskB extends hw6<Object> {
}

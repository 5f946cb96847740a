package unnamed;

class PlaceholderTaskA extends hw6<Object> {
}

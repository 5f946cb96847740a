package unnamed;

class EmptyHolder extends hw6<Object> {
}

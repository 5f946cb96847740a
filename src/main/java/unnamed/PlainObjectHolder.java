package unnamed;

class PlainObjectHolder extends TypeHolder<Object> {
}

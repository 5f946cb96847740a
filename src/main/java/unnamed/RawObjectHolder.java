package unnamed;

class RawObjectHolder extends TypeHolder<Object> {
}

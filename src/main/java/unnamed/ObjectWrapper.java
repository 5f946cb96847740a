package unnamed;

class ObjectWrapper extends TypeHolder<Object> {
    ObjectWrapper() {
    }

}

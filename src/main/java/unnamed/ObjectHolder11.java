package unnamed;

class ObjectHolder11 extends CapturedType<Object> {
    ObjectHolder11() {
    }
}

package unnamed;

class ObjectWrapperThree extends hw6<Object> {
    ObjectWrapperThree() {
        super();
    }
}

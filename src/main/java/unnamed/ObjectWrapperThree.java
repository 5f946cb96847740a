package unnamed;

class ObjectWrapperThree extends com.google.gson.reflect.TypeToken<Object> {
    ObjectWrapperThree() {
        super();
    }
}

package unnamed;

class ObjectHolder11 extends com.google.gson.reflect.TypeToken<Object> {
    ObjectHolder11() {
    }
}

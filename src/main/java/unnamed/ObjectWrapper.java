package unnamed;

class ObjectWrapper extends com.google.gson.reflect.TypeToken<Object> {
    ObjectWrapper() {
    }

}

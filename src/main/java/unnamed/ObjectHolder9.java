package unnamed;

class ObjectHolder9 extends com.google.gson.reflect.TypeToken<Object> {
}
